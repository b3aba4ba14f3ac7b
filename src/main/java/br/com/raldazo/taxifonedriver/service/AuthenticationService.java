package br.com.raldazo.taxifonedriver.service;

import android.content.Context;
import android.util.Log;

import br.com.raldazo.taxifonedriver.androidservice.UpdatePreferencesAndLoginService;
import br.com.raldazo.taxifonedriver.entity.Company;
import br.com.raldazo.taxifonedriver.entity.User;
import br.com.raldazo.taxifonedriver.message.RegistryMobileMessage;
import br.com.raldazo.taxifonedriver.messagejob.LoginMessageJob;
import br.com.raldazo.taxifonedriver.receiver.ProgressReceiver;
import br.com.raldazo.taxifonedriver.util.HttpRequestResult;
import br.com.raldazo.taxifonedriver.util.StringUtil;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * Company properties, device registration and login.
 */
public class AuthenticationService {
    private static final String TAG = AuthenticationService.class.getSimpleName();

    /**
     * Preference holding the URL format of the company properties file; %s is the company id.
     */
    public static final String PREF_PROPERTIES_URL = "propertiesUrlPref";
    private static final String PROPERTIES_URL_DEFAULT = "https://properties.example/%s.properties";

    private Context context;

    public AuthenticationService(Context context) {
        this.context = context;
    }

    /**
     * Blocking GET of the company's properties file. With useCurrentConfigOnFail the request is
     * for the app's own company: a successful answer is kept as its last known configuration, and
     * a failed one is answered with that kept content when it belongs to the stored company.
     */
    public HttpRequestResult requestCompanyProperties(String companyId, int connectTimeout, int readTimeout, boolean useCurrentConfigOnFail) {
        Preferences preferences = Preferences.getInstance(context);
        String url = String.format(preferences.getString(PREF_PROPERTIES_URL, PROPERTIES_URL_DEFAULT), companyId);

        HttpRequestResult result;
        try {
            Log.d(TAG, "obtendo propriedades da empresa; url: " + url);

            HttpRequest request = HttpRequest.get(url)
                    .connectTimeout(connectTimeout)
                    .readTimeout(readTimeout);
            int statusCode = request.code();
            String body = request.body();

            result = new HttpRequestResult(statusCode, body);

            NetworkTrafficService networkTrafficService = new NetworkTrafficService(context);
            networkTrafficService.incrementForToday("PROPERTIES_IN", body.getBytes(StandardCharsets.UTF_8).length);
            if (result.isSuccess()) {
                networkTrafficService.incrementForToday("TYPE_PROPERTIES_UPDATES", 1);
            }
        } catch (Exception e) {
            Log.e(TAG, "erro ao obter propriedades da empresa", e);
            result = new HttpRequestResult(-1, null);
        }

        Company storedCompany = preferences.getCompany();
        boolean isStoredCompany = storedCompany != null && companyId != null && companyId.equals(storedCompany.getCompanyId());

        if (result.isSuccess()) {
            if (useCurrentConfigOnFail && (storedCompany == null || isStoredCompany)) {
                preferences.setLastPropertiesContent(result.getBody());
                preferences.setLastPropertiesUpdateTime(new Date().getTime());
            }
        } else if (useCurrentConfigOnFail && isStoredCompany && preferences.getLastPropertiesContent() != null) {
            Log.d(TAG, "usando última configuração obtida da empresa");
            result = new HttpRequestResult(200, preferences.getLastPropertiesContent());
        }

        return result;
    }

    /**
     * Refreshes the stored company from its properties file, as the splash screen does, and
     * reports each step to the UI through ProgressReceiver broadcasts.
     */
    public void fetchPropertiesAndUpdateCompany(int connectTimeout, int readTimeout) {
        notifyProgress("PROGRESS_WILL_UPDATE_PROPERTIES");

        Preferences preferences = Preferences.getInstance(context);
        Company company = preferences.getCompany();
        if (company == null) {
            notifyProgress("PROGRESS_UPDATE_PROPERTIES_ERROR");
            return;
        }

        try {
            HttpRequestResult result = requestCompanyProperties(company.getCompanyId(), connectTimeout, readTimeout, true);
            if (!result.isSuccess()) {
                notifyProgress("PROGRESS_UPDATE_PROPERTIES_ERROR");
                return;
            }

            Properties properties = new Properties();
            properties.load(new StringReader(result.getBody()));

            readCompanyProperties(company, properties);

            if (!company.isRemotePreferencesValid()) {
                notifyProgress("PROGRESS_PREFERENCES_INVALID");
                return;
            }

            saveCompany(company, properties);
        } catch (Exception e) {
            Log.e(TAG, "erro ao atualizar propriedades da empresa", e);
            notifyProgress("PROGRESS_UPDATE_PROPERTIES_ERROR");
        }
    }

    /**
     * Fills the company from its properties file, as the splash screen does; a missing middleware
     * URL leaves an empty one, which isRemotePreferencesValid rejects.
     */
    public static void readCompanyProperties(Company company, Properties properties) {
        company.setCompanyName(properties.getProperty("companyNamePref"));

        List<String> middlewareUrlList = new ArrayList<>();
        for (String url : properties.getProperty("middlewareUrlPref", "").split(",")) {
            middlewareUrlList.add(url.trim());
        }
        company.setMiddlewareUrlList(middlewareUrlList);

        String webAppName = properties.getProperty("webAppNamePref");
        webAppName = StringUtil.notEmptyOrElse(webAppName, "TaxifoneDriverServer");
        company.setWebAppName(webAppName.trim());

        company.setLicenseKey(properties.getProperty("licenseKeyPref"));
        company.setInstallationToken(properties.getProperty("installationTokenPref"));

        company.setPassword("123");
    }

    /**
     * Stores the company, copies its properties into the preferences and keeps its middleware
     * hosts for RemoteService.
     */
    public void saveCompany(Company company, Properties properties) {
        Preferences preferences = Preferences.getInstance(context);
        preferences.setCompany(company);
        preferences.updateLocalPropertiesWithRemoteProperties(properties, context);

        // salva novo endereço do servidor
        RemoteService.create(context).saveServiceAddressList(company.getWebAppAddressAndName());
    }

    /**
     * Synchronous registration of this device (messaging token) with the middleware. The given
     * company's ids go in the header, so a company not yet stored can be registered.
     */
    public RemoteServiceResponse registerMobile(Company company) {
        RegistryMobileMessage message;
        try {
            message = new MessageBuilder(context).createRegistryMobileMessage(company);
        } catch (Exception e) {
            Log.e(TAG, "erro ao criar mensagem de registro", e);
            return new RemoteServiceResponse(-1, false, null);
        }

        return RemoteService.postMessage(message, context);
    }

    /**
     * Starts a LoginMessageJob for the last authenticated user; the result arrives as a
     * MessageJob broadcast.
     */
    public void login(boolean intentional) {
        notifyProgress("PROGRESS_WILL_LOGIN");

        User user = Preferences.getInstance(context).getLastAuthenticatedUser();
        if (user == null) {
            Log.d(TAG, "nenhum usuário autenticado anteriormente; login não enviado");
            return;
        }

        LoginMessageJob loginMessageJob = new LoginMessageJob(new LoginMessageJob.Params(
                user.getUserName(), user.getPassword(), true, intentional));
        new MessageJobService().postMessageJob(loginMessageJob, context);
    }

    private void notifyProgress(String progress) {
        context.sendBroadcast(ProgressReceiver.intent(UpdatePreferencesAndLoginService.TASK_NAME, progress, null));
    }
}
