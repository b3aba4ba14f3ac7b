/*
 * Sends app messages to the middleware as JSON over HTTP POST. postMessage turns the message into
 * JSON, hands it to the inherited requestUrl, and parseResponse turns the returned body into a
 * RemoteServiceResponse. The overrides below are the hooks the base class relies on: the host
 * list, the current host and the network state, all stored through Preferences under the base
 * class's keys. saveServiceAddressList is public, so AuthenticationService.saveCompany can replace
 * the hosts after the company changes.
 */
package br.com.raldazo.taxifonedriver.service;

import android.content.Context;
import android.util.Log;

import br.com.raldazo.taxifonedriver.activity.LogListActivity;
import br.com.raldazo.taxifonedriver.entity.Company;
import br.com.raldazo.taxifonedriver.event.NetworkTrafficEvent;
import br.com.raldazo.taxifonedriver.message.Message;
import br.com.raldazo.taxifonedriver.util.DeviceUtil;
import br.com.raldazo.taxifonedriver.util.HttpRequestResult;
import br.com.raldazo.taxifonedriver.util.TaxifoneServiceRequest;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Posts messages to the company's middleware hosts ("host/message"), failing over between them as
 * TaxifoneServiceRequest does. The host list comes from the stored company and is kept in the
 * preferences.
 */
public class RemoteService extends TaxifoneServiceRequest {
    private static final String TAG = RemoteService.class.getSimpleName();

    /**
     * Relative path passed to requestUrl for every message post.
     */
    private static final String MESSAGE_URL = "message";

    private Context context;

    private RemoteService(Context context) {
        this.context = context;
    }

    public static RemoteService create(Context context) {
        // Keeping only the application context means a RemoteService that outlives an activity
        // does not hold on to that activity.
        return new RemoteService(context.getApplicationContext());
    }

    /**
     * Synchronous; never returns null. Any failure, including every host failing, gives a
     * response whose status is not OK.
     */
    public static RemoteServiceResponse postMessage(Message message, Context context) {
        try {
            String json = MessageBuilder.messageToJson(message);
            Log.d(TAG, "enviando mensagem: " + json);

            // Any exception from building the JSON or from requestUrl lands in the catch below, so
            // callers get a failed response and never an exception.
            String body = create(context).requestUrl(MESSAGE_URL, json);
            // The message is logged as sent only after requestUrl has returned a body.
            LogListActivity.addLog(message, "enviada");

            return parseResponse(body);
        } catch (Exception e) {
            Log.e(TAG, "erro ao enviar mensagem", e);
            LogListActivity.addLog(message, "erro ao enviar", e);
            // A status of -1 is not 200, so isStatusCodeOK and isSuccess are both false, and the
            // null text makes getErrorMessage fall back to the generic send error.
            return new RemoteServiceResponse(-1, false, null);
        }
    }

    /**
     * requestUrl only returns the body of a successful HTTP answer, so the status is OK here.
     */
    private static RemoteServiceResponse parseResponse(String body) {
        boolean success = false;
        String errorMessage = null;

        try {
            // A body that is not a JSON object throws here and leaves success false and
            // errorMessage null. For example, the body "OK" gives RemoteServiceResponse(200,
            // false, null), which reports an OK status but no success.
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();

            JsonElement successElement = json.get("success");
            // Only an explicit true counts; a missing or JSON null "success" reads as false.
            success = successElement != null && !successElement.isJsonNull() && successElement.getAsBoolean();

            JsonElement errorMessageElement = json.get("errorMessage");
            if (errorMessageElement != null && !errorMessageElement.isJsonNull()) {
                errorMessage = errorMessageElement.getAsString();
            }
        } catch (Exception e) {
            Log.e(TAG, "resposta inválida do servidor: " + body, e);
        }

        return new RemoteServiceResponse(200, success, errorMessage);
    }

    @Override
    protected List<String> fetchServiceAddressList() {
        Company company = Preferences.getInstance(context).getCompany();

        List<String> result = company != null ? company.getWebAppAddressAndName() : null;

        // An empty list, never null, when no company is stored or the company gives no hosts.
        return result != null ? result : new ArrayList<String>();
    }

    @Override
    protected String getCurrentServiceAddress() {
        // Uses the same key as saveCurrentServiceAddress, so the host saved last is the one read
        // back.
        return Preferences.getInstance(context).getString(SERVICE_HOSTS_CURRENT_PREFS_KEY);
    }

    @Override
    protected void saveCurrentServiceAddress(String serviceAddress) {
        Preferences.getInstance(context).putString(SERVICE_HOSTS_CURRENT_PREFS_KEY, serviceAddress);
    }

    @Override
    protected List<String> getServiceAddressList() {
        // The anonymous TypeToken subclass captures the full generic type ArrayList<String>, which
        // a plain class literal cannot express. The empty list is the default when nothing has
        // been saved.
        Type listType = new TypeToken<ArrayList<String>>(){}.getType();

        return Preferences.getInstance(context).getObject(SERVICE_HOSTS_LIST_PREFS_KEY, listType, new ArrayList<String>());
    }

    @Override
    public void saveServiceAddressList(List<String> serviceAddressList) {
        Preferences.getInstance(context).putObject(SERVICE_HOSTS_LIST_PREFS_KEY, serviceAddressList);
    }

    @Override
    protected boolean thereIsNetworkConnection() {
        return DeviceUtil.isNetworkConnected(context);
    }

    /**
     * POSTs the JSON and counts the bytes sent and received as middleware traffic. Any answer
     * counts as network traffic for the connection check.
     */
    @Override
    protected HttpRequestResult makeWebCall(String httpRequestUrl, String jsonParams) {
        Preferences preferences = Preferences.getInstance(context);
        NetworkTrafficService networkTrafficService = new NetworkTrafficService(context);

        HttpRequest request = HttpRequest.post(httpRequestUrl)
                .connectTimeout(preferences.getHttpConnectTimeout())
                .readTimeout(preferences.getHttpReadTimeout())
                .contentType(HttpRequest.CONTENT_TYPE_JSON, HttpRequest.CHARSET_UTF8)
                .send(jsonParams);

        // Outgoing bytes are counted before the answer is read, so they are counted even when
        // code() or body() throws.
        networkTrafficService.incrementForToday("MIDDLEWARE_OUT", jsonParams.getBytes(StandardCharsets.UTF_8).length);

        int statusCode = request.code();
        String body = request.body();

        // Incoming bytes are the UTF-8 length of the body, so a two-byte character such as "ç"
        // counts as 2. The event that follows lets any subscriber refresh its traffic display.
        networkTrafficService.incrementForToday("MIDDLEWARE_IN", body.getBytes(StandardCharsets.UTF_8).length);
        EventBus.getDefault().post(new NetworkTrafficEvent());

        // The status is passed back unchanged, including non-200 values, for the base class to act
        // on.
        return new HttpRequestResult(statusCode, body);
    }
}
