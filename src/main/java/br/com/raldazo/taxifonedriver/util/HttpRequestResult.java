package br.com.raldazo.taxifonedriver.util;

/**
 * Status code and body of one HTTP call. Any 2xx status counts as success.
 */
public class HttpRequestResult {

    private int statusCode;
    private String body;

    public HttpRequestResult(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public boolean isSuccess() {
        return statusCode >= 200 && statusCode < 300;
    }

    public String getBody() {
        return body;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
