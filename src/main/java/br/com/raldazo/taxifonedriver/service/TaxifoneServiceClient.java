package br.com.raldazo.taxifonedriver.service;

import android.util.Log;

import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.util.HttpRequestResult;
import br.com.raldazo.taxifonedriver.util.StringUtil;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;

import java.io.StringReader;
import java.util.Map;
import java.util.Properties;

/**
 * Client of the company's side REST service, whose base URL is the company property
 * taxifoneServiceUrlPref:
 * GET {base}/pa/{paName}, GET {base}/driver/{prefix}, POST {base}/driver/registration (form).
 * All calls block and answer JSON.
 */
public class TaxifoneServiceClient {
    private static final String TAG = TaxifoneServiceClient.class.getSimpleName();

    private static final String PREF_TAXIFONE_SERVICE_URL = "taxifoneServiceUrlPref";

    private String serviceUrl;

    public TaxifoneServiceClient(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    /**
     * Reads the service URL from the given company's properties file, which need not be the
     * stored company. Null when the file or the property cannot be had.
     */
    public static String getServiceUrl(String companyId) {
        try {
            Preferences preferences = Preferences.getInstance();
            AuthenticationService authenticationService = new AuthenticationService(TaxifoneDriverApplication.getContext());
            HttpRequestResult result = authenticationService.requestCompanyProperties(companyId,
                    preferences.getHttpConnectTimeout(), preferences.getHttpWriteAndReadTimeout(), false);

            if (!result.isSuccess()) {
                return null;
            }

            Properties properties = new Properties();
            properties.load(new StringReader(result.getBody()));

            String serviceUrl = properties.getProperty(PREF_TAXIFONE_SERVICE_URL);

            return StringUtil.isNullOrEmpty(serviceUrl) ? null : serviceUrl.trim();
        } catch (Exception e) {
            Log.e(TAG, "erro ao obter url do serviço; empresa: " + companyId, e);
            return null;
        }
    }

    /**
     * Client for the stored company, whose properties were copied into the preferences.
     */
    public static TaxifoneServiceClient fromPreferences() {
        return new TaxifoneServiceClient(Preferences.getInstance().getString(PREF_TAXIFONE_SERVICE_URL, ""));
    }

    /**
     * Never null: on any failure the response has no radius, so nothing is drawn.
     */
    public PaResponse getPaDetails(String paName) {
        try {
            String body = get(url("pa/" + paName));
            PaResponse response = new Gson().fromJson(body, PaResponse.class);
            if (response != null) {
                return response;
            }
        } catch (Exception e) {
            Log.e(TAG, "erro ao obter dados do PA: " + paName, e);
        }

        return new PaResponse();
    }

    /**
     * Null on any failure.
     */
    public DriverResponse getDriverDetails(String prefix) {
        try {
            String body = get(url("driver/" + prefix));
            return new Gson().fromJson(body, DriverResponse.class);
        } catch (Exception e) {
            Log.e(TAG, "erro ao obter dados do motorista: " + prefix, e);
            return null;
        }
    }

    /**
     * Sends the sign-up fields as form parameters. Throws when the service cannot be reached.
     */
    public GenericResponse driverRegistration(Map<String, String> params) {
        Preferences preferences = Preferences.getInstance();

        HttpRequest request = HttpRequest.post(url("driver/registration"))
                .connectTimeout(preferences.getHttpConnectTimeout())
                .readTimeout(preferences.getHttpWriteAndReadTimeout())
                .accept(HttpRequest.CONTENT_TYPE_JSON)
                .form(params, HttpRequest.CHARSET_UTF8);

        String body = request.body();
        Log.d(TAG, "cadastro de motorista; status HTTP: " + request.code() + "; resposta: " + body);

        return new Gson().fromJson(body, GenericResponse.class);
    }

    private String url(String path) {
        String base = serviceUrl.endsWith("/") ? serviceUrl.substring(0, serviceUrl.length() - 1) : serviceUrl;
        return HttpRequest.encode(base + "/" + path);
    }

    private String get(String url) {
        Preferences preferences = Preferences.getInstance();

        HttpRequest request = HttpRequest.get(url)
                .connectTimeout(preferences.getHttpConnectTimeout())
                .readTimeout(preferences.getHttpWriteAndReadTimeout())
                .accept(HttpRequest.CONTENT_TYPE_JSON);

        if (!request.ok()) {
            throw new RuntimeException("status HTTP: " + request.code() + "; url: " + url);
        }

        return request.body();
    }
}
