package br.com.raldazo.taxifonedriver.service;

/**
 * Answer of the side REST service's write calls: {"status": "success"|"error", "msg": text shown
 * on success, "error": text shown on failure}.
 */
public class GenericResponse {

    private static final String STATUS_SUCCESS = "success";

    private String status;
    private String msg;
    private String error;

    public boolean isStatusSuccess() {
        return STATUS_SUCCESS.equals(status);
    }

    public String getMsg() {
        return msg;
    }

    public String getError() {
        return error;
    }
}
