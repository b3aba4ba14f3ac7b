/*
 * Startup screen that requires permissions, then loads company configuration, checks Play services
 * and app updates, and finally routes to company setup, login or home. The sequence starts from
 * window focus: each missing permission is requested in turn, then updateConfigAndContinue starts
 * a chain of *AndContinue methods. Each method calls the next on success or shows a dialog that
 * retries or finishes. The company field is shared across the steps and is re-read from
 * Preferences at several points. The login result arrives later as a message job, guarded by a
 * handler-posted timeout that retries a fixed number of times.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverApplication;
import br.com.raldazo.taxifonedriver.androidservice.TaxifoneLocationService;
import br.com.raldazo.taxifonedriver.androidservice.UpstreamMessageService;
import br.com.raldazo.taxifonedriver.entity.Company;
import br.com.raldazo.taxifonedriver.entity.User;
import br.com.raldazo.taxifonedriver.message.LoginResponseMessage;
import br.com.raldazo.taxifonedriver.message.TextMessage;
import br.com.raldazo.taxifonedriver.messagejob.LoginMessageJob;
import br.com.raldazo.taxifonedriver.messagejob.MessageJob;
import br.com.raldazo.taxifonedriver.messagejob.MessageJobResult;
import br.com.raldazo.taxifonedriver.receiver.ProgressReceiver;
import br.com.raldazo.taxifonedriver.service.AppThemeService;
import br.com.raldazo.taxifonedriver.service.AuthenticationService;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.RemoteService;
import br.com.raldazo.taxifonedriver.service.RemoteServiceResponse;
import br.com.raldazo.taxifonedriver.util.AppUpdateUtil;
import br.com.raldazo.taxifonedriver.util.AppUtil;
import br.com.raldazo.taxifonedriver.util.DeviceUtil;
import br.com.raldazo.taxifonedriver.util.HttpRequestResult;
import br.com.raldazo.taxifonedriver.util.StringUtil;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class SplashActivity extends MessageAwareActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Request codes that tell permission results apart. The first three come back through
     * onRequestPermissionsResult; the overlay code comes back through onActivityResult, because
     * overlay access is granted on a settings screen.
     */
    private static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    private static final int PERMISSION_REQUEST_LOCATION = 2;
    private static final int PERMISSION_REQUEST_CAMERA = 3;
    private static final int PERMISSION_REQUEST_SYSTEM_ALERT_WINDOW = 4;

    private TextView versionTextView;
    private TextView companyNameEditText;

    private ProgressBar progressBarUpdate;
    private TextView textViewUpdate;
    private Handler handler;
    /**
     * Set as soon as the configuration chain starts, so later focus gains do not start it a second
     * time.
     */
    private boolean isUpdateConfigExecuted;
    /**
     * The isRequesting flags stop onWindowFocusChanged from asking again while a prompt is
     * pending. They are set when a request is made and never cleared, so after a refusal the only
     * retry comes from the dialogs in onRequestPermissionsResult.
     */
    private boolean isRequestingWriteExternalStoragePermission;
    private boolean isRequestingLocationPermission;
    private boolean isRequestingCameraPermission;
    private boolean isRequestingSystemAlertWindowPermission;
    private boolean isNetworkDataVerified;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * loginAndContinue sets loginAttempts to 1, and onLoginTimeout retries while it is at most 3.
     * Trace: timeouts at 1, 2 and 3 each resend the login; the timeout at 4 goes to the login
     * screen, so one login plus three retries are sent.
     */
    private static final int LOGIN_MAX_ATTEMPTS = 3;
    private int loginAttempts;
    /**
     * Package-private so RegisterMobileTask can read it. It is loaded from Preferences in several
     * steps or built from the imported login file, and updateConfigAndThen fills it with remote
     * values before saving it.
     */
    Company company;

    @Override
    protected AppThemeService getAppThemeService() {
        return new AppThemeService(this, R.style.SplashTheme, R.style.SplashTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        versionTextView = findViewById(R.id.versionTextView);
        companyNameEditText = findViewById(R.id.companyNameEditText);

        progressBarUpdate = findViewById(R.id.progressBarUpdate);
        textViewUpdate = findViewById(R.id.textViewUpdate);
        progressBarUpdate.setVisibility(View.GONE);

        // If the package info lookup throws, the label shows the "Versão " prefix with an empty
        // version.
        String version = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception ignored) {}

        versionTextView.setText("Versão " + version);

        // This local variable shadows the field. The name is shown only when the resource flag
        // allows it and a company has already been saved; otherwise the view is hidden.
        Company company = Preferences.getInstance(this).getCompany();
        if (getResources().getBoolean(R.bool.splash_show_company_name) && company != null) {
            companyNameEditText.setText(company.getCompanyName());
        } else {
            companyNameEditText.setVisibility(View.GONE);
        }

        // Created on the main thread in onCreate, so its delayed location sends and login timeout
        // run on the main thread and may touch views.
        handler = new Handler();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Startup is driven by focus gains because returning from a permission prompt or the
        // overlay settings screen gives the window focus again. Checks run in a fixed order
        // (storage, location, camera, overlay), and only the first missing one is handled per
        // focus gain. Once all are granted, the configuration chain runs exactly once.
        if (hasFocus) {
            if (!hasWriteExternalStoragePermission()) {
                if (!isRequestingWriteExternalStoragePermission) {
                    requestWriteExternalStoragePermission();
                }
            } else if (!hasLocationPermission()) {
                if (!isRequestingLocationPermission) {
                    requestLocationPermission();
                }
            } else if (!hasCameraPermission()) {
                if (!isRequestingCameraPermission) {
                    requestCameraPermission();
                }
            } else if (!hasSystemAlertWindowPermission()) {
                if (!isRequestingSystemAlertWindowPermission) {
                    requestSystemAlertWindowPermission();
                }
            } else if (!isUpdateConfigExecuted) {
                updateConfigAndContinue(true);
            }
        }
    }

    private boolean hasWriteExternalStoragePermission() {
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * The result arrives asynchronously in onRequestPermissionsResult; the flag is set after the
     * call so the next focus change does not re-prompt.
     */
    private void requestWriteExternalStoragePermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE
        );
        isRequestingWriteExternalStoragePermission = true;
    }

    private boolean hasLocationPermission() {
        // Both fine and coarse location must be granted; if either is missing, the request asks
        // for both.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasCameraPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasSystemAlertWindowPermission() {
        // Before API 23 overlay access is granted at install time, so older releases count it as
        // held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(this);
        }
        return true;
    }

    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                },
                PERMISSION_REQUEST_LOCATION
        );
        isRequestingLocationPermission = true;
    }

    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{
                        Manifest.permission.CAMERA
                },
                PERMISSION_REQUEST_CAMERA
        );
        isRequestingCameraPermission = true;
    }

    private void requestSystemAlertWindowPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasSystemAlertWindowPermission()) {
                return;
            }

            // Overlay access has no runtime prompt. The user is sent to the system overlay
            // settings for this package, and the outcome returns through onActivityResult.
            // Answering no finishes the activity.
            new AlertDialog.Builder(this)
                    .setMessage("Precisamos de permissão para sobrepor a outros apps para exibir alertas de novas corridas. Deseja alterar a permissão agora?")
                    .setCancelable(false)
                    .setPositiveButton("Sim", (dialogInterface, i) -> {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, PERMISSION_REQUEST_SYSTEM_ALERT_WINDOW);
                        isRequestingSystemAlertWindowPermission = true;
                    })
                    .setNegativeButton("Não", (dialogInterface, i) -> finish())
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, which for location is fine location. An empty
        // result array, as from an interrupted request, counts as a denial. A denial shows a
        // non-cancelable dialog that asks again or finishes. A grant does nothing here; the next
        // focus gain moves to the next check.
        switch (requestCode) {
            case PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE: {
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(this)
                            .setMessage("A permissão de escrita no armazenamento externo está desabilitada. Deseja alterar agora?")
                            .setCancelable(false)
                            .setPositiveButton("Sim", (dialog, which) -> requestWriteExternalStoragePermission())
                            .setNegativeButton("Não", (dialog, which) -> finish())
                            .show();
                }
                break;
            }
            case PERMISSION_REQUEST_LOCATION: {
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(this)
                            .setMessage("A permissão para obter localização está desabilitada. Deseja alterar agora?")
                            .setCancelable(false)
                            .setPositiveButton("Sim", (dialog, which) -> requestLocationPermission())
                            .setNegativeButton("Não", (dialog, which) -> finish())
                            .show();
                }
                break;
            }
            case PERMISSION_REQUEST_CAMERA: {
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(this)
                            .setMessage("A permissão para acessar a câmera está desabilitada. Deseja alterar agora?")
                            .setCancelable(false)
                            .setPositiveButton("Sim", (dialog, which) -> requestCameraPermission())
                            .setNegativeButton("Não", (dialog, which) -> finish())
                            .show();
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //noinspection SwitchIntDef
        switch (requestCode) {
            // On return from the overlay settings screen, the explanatory dialog is shown again if
            // access is still missing. If it was granted, the regained focus continues the chain.
            case PERMISSION_REQUEST_SYSTEM_ALERT_WINDOW: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this)) {
                        requestSystemAlertWindowPermission();
                    }
                }
                break;
            }
        }
    }

    /**
     * If mobile data is off, shows the dialog that leads to the data settings screen; otherwise
     * starts the configuration chain. The verified flag is set in both cases.
     */
    private void checkMobileNetworkDataAndContinue() {
        if (!DeviceUtil.isMobileNetworkDataEnabled(this)) {
            showMobileNetworkDataSettingsScreen();
        } else {
            updateConfigAndContinue(true);
        }
        isNetworkDataVerified = true;
    }

    private void updateConfigAndContinue(boolean useLoginFile) {
        // Entry point of the configuration chain. With no saved company, the first pass
        // (useLoginFile true) imports the external login file if it exists; otherwise it goes
        // straight to the Play services check. With a saved company, remote configuration is
        // refreshed first, and the current configuration is allowed as fallback.
        // importLoginFileAndContinue calls back here with false when import throws, which keeps
        // the file from being read in a loop.
        isUpdateConfigExecuted = true; // evitar chamar de novo ao recuperar o foco

        company = Preferences.getInstance(this).getCompany();
        if (company == null) {
            // na primeira execução, checará a existência do arquivo de login
            if (useLoginFile && getLoginFile().exists()) {
                importLoginFileAndContinue();
            } else {
                checkPlayServicesAndContinue();
            }
        } else {
            updateConfigAndThen(true, () -> {
                companyNameEditText.setText(company.getCompanyName());
                checkPlayServicesAndContinue();
            });
        }
    }

    /**
     * Fetches company properties off the main thread, copies them into the shared company,
     * validates and persists them, then runs runnable on the main thread. Requires company to be
     * non-null, since its id is read in the background. On any failure, runnable still runs if
     * useCurrentConfigOnFail is true and the company holds valid remote preferences. Otherwise a
     * non-cancelable dialog retries with the same arguments.
     */
    private void updateConfigAndThen(final boolean useCurrentConfigOnFail, final Runnable runnable) {
        Context context = this;
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                textViewUpdate.setText("Carregando configurações da empresa...");
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    AuthenticationService authenticationService = new AuthenticationService(context);
                    // useCurrentConfigOnFail is passed to the service as well as being used in
                    // onPostExecute.
                    HttpRequestResult result = authenticationService.requestCompanyProperties(company.getCompanyId(), 20000, 20000, useCurrentConfigOnFail);
                    if (result.isSuccess()) {
                        Properties properties = new Properties();
                        // The body is parsed as Java properties text, with one key=value per line.
                        properties.load(new StringReader(result.getBody()));

                        company.setCompanyName(properties.getProperty("companyNamePref"));

                        String middlewareUrl = properties.getProperty("middlewareUrlPref");
                        List<String> middlewareUrlList = new ArrayList<>();
                        // middlewareUrlPref is a comma-separated list; for example "a, b" becomes
                        // [a, b] after trimming. If the key is absent, split is called on null,
                        // and the catch below turns that into a failure.
                        for (String url : middlewareUrl.split(",")) {
                            middlewareUrlList.add(url.trim());
                        }
                        company.setMiddlewareUrlList(middlewareUrlList);

                        String webAppName = properties.getProperty("webAppNamePref");
                        // An absent or empty webAppNamePref falls back to the fixed default name
                        // before trimming.
                        webAppName = StringUtil.notEmptyOrElse(webAppName, "TaxifoneDriverServer");
                        webAppName = webAppName.trim();
                        company.setWebAppName(webAppName);

                        company.setLicenseKey(properties.getProperty("licenseKeyPref"));
                        company.setInstallationToken(properties.getProperty("installationTokenPref"));

                        company.setPassword("123");

                        // Verifica validade das preferências remotas
                        if (!company.isRemotePreferencesValid()) {
                            return false;
                        }

                        Preferences.getInstance(context).setCompany(company);
                        Preferences.getInstance(context).updateLocalPropertiesWithRemoteProperties(properties, context);

                        // salva novo endereço do servidor
                        RemoteService.create(SplashActivity.this).saveServiceAddressList(company.getWebAppAddressAndName());
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "erro inesperado", e);
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // onPostExecute runs on the main thread, so the runnable may update views and show
                // dialogs.
                if (success) {
                    runnable.run();
                } else {
                    if (useCurrentConfigOnFail && company.isRemotePreferencesValid()) {
                        runnable.run();
                    } else {
                        new AlertDialog.Builder(SplashActivity.this)
                                .setCancelable(false)
                                .setTitle(R.string.attention)
                                .setMessage("Não foi possível obter Configurações Iniciais.")
                                .setPositiveButton("Tentar novamente", (infoDialog, id) -> updateConfigAndThen(useCurrentConfigOnFail, runnable))
                                .show();
                    }
                }
            }
        }.execute();
    }

    /**
     * When Play services are unavailable the chain stops here; any dialog shown by
     * checkPlayServices is the only way on.
     */
    private void checkPlayServicesAndContinue() {
        if (checkPlayServices()) {
            checkNewStoreAppVersionAndContinue();
        }
    }

    private void checkNewStoreAppVersionAndContinue() {
        // newAppPlayId names a replacement package. If it is set and differs from this package,
        // there are two cases. If it is installed, the user is told to use it, and this app stops
        // its services and finishes; the wording depends on whether that app marked its login file
        // imported. If it is not installed, the user can export login details and open the store,
        // or decline and go on to the APK check. When no replacement applies, the APK check
        // follows directly.
        final String newAppPlayId = Preferences.getInstance(this).getString("newAppPlayId", "");
        if (!newAppPlayId.isEmpty() && !getPackageName().equals(newAppPlayId)) {
            if (DeviceUtil.isAppInstalled(this, newAppPlayId)) {

                boolean newAppLoginFileImported = false;
                try {
                    // Reads the replacement package's login file in the shared external folder.
                    // Any read error leaves the flag false, which selects the second message.
                    final File externalNewAppLoginFile = new File(Environment.getExternalStorageDirectory(), getLoginFilePath(newAppPlayId));
                    final FileReader fileReader = new FileReader(externalNewAppLoginFile);
                    final Properties properties = new Properties();
                    properties.load(fileReader);
                    fileReader.close();
                    newAppLoginFileImported = properties.getProperty("imported", "").equals("true");
                } catch (Exception e) {
                    Log.e(TAG, "erro inesperado", e);
                }

                // app novo já instalado. Se ele já importou o arquivo de login, pede para desinstalar esta versão
                if (newAppLoginFileImported) {
                    new AlertDialog.Builder(this)
                            .setCancelable(false)
                            .setTitle(R.string.attention)
                            .setMessage("Há uma versão mais recente do app instalada no sistema. Por favor, desinstale a versão atual e use somente a mais recente.")
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                TaxifoneDriverApplication.stopServices();
                                finish();
                            })
                            .show();
                } else {
                    new AlertDialog.Builder(this)
                            .setCancelable(false)
                            .setTitle(R.string.attention)
                            .setMessage("Há uma versão mais recente do app instalada no sistema. Por favor, use-a em vez desta.")
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                TaxifoneDriverApplication.stopServices();
                                finish();
                            })
                            .show();
                }
            } else {
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle(R.string.attention)
                        .setMessage("Há uma nova versão disponível na Google Play Store. Deseja atualizar agora?")
                        .setPositiveButton(R.string.yes, (dialog, which) -> exportLoginDetailsAndGoToStoreNewVersion(newAppPlayId))
                        .setNegativeButton(R.string.no, (dialog, which) -> checkIfThereIsNewApkAndContinue())
                        .show();
            }
        } else {
            checkIfThereIsNewApkAndContinue();
        }
    }

    /**
     * Writes companyId and remoteId, in the key=value format importLoginFileAndContinue reads,
     * into the login file named for the target package. It then opens that package's store page,
     * stops services and finishes. With no company loaded, only the store step runs. Any exception
     * is logged and the activity stays open.
     */
    private void exportLoginDetailsAndGoToStoreNewVersion(String storePackageId) {
        try {
            if (company != null) {
                final File externalDirectory = new File(Environment.getExternalStorageDirectory(), "taxifone3");
                if (!externalDirectory.exists()) {
                    externalDirectory.mkdir();
                }

                final File externalLoginFile = new File(Environment.getExternalStorageDirectory(), getLoginFilePath(storePackageId));
                // Opening a writer and printing nothing truncates any existing file, so the two
                // ids below replace its old content.
                if (externalDirectory.exists()) {
                    final PrintWriter printWriter = new PrintWriter(externalLoginFile);
                    printWriter.print("");
                    printWriter.close();
                } else {
                    externalLoginFile.createNewFile();
                }

                if (externalLoginFile.exists()) {
                    final PrintWriter printWriter = new PrintWriter(externalLoginFile);
                    printWriter.println("companyId=" + company.getCompanyId());
                    printWriter.println("remoteId=" + company.getRemoteId());
                    printWriter.close();
                }
            }
            try {
                // Tries the Play Store app link first, and falls back to the web page when no
                // activity handles market links.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + storePackageId)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + storePackageId)));
            }
            TaxifoneDriverApplication.stopServices();

            finish();
        } catch (Exception e) {
            Log.e(TAG, "erro inesperado", e);
        }
    }

    private void checkIfThereIsNewApkAndContinue() {
        // Starts the location service, then compares the version recorded in preferences with the
        // installed versionCode. A value of -1 from either source means unknown, and no update
        // happens. For example, last 42 and current 40 downloads build 42, while last 40 and
        // current 42 continues normally. Debuggable builds never update automatically.
        TaxifoneLocationService.start(false, this);

        Preferences preferences = Preferences.getInstance(this);
        // Re-reads the company, because updateConfigAndThen or the login file import may have
        // saved a new one.
        company = preferences.getCompany();

        final int lastVersion = preferences.getLastVersion();
        final int currentVersion = AppUtil.versionCode(this);
        boolean shouldUpdate = false;
        if (currentVersion != -1) {
            if (lastVersion != -1) {
                if (lastVersion > currentVersion) {
                    shouldUpdate = true;
                }
            }
        }

        if (shouldUpdate && !TaxifoneDriverApplication.getInstance().isDebuggable()) {
            downloadAndInstallNewApk(lastVersion);
        } else {
            doMainInitialFlow();
        }
    }

    private void downloadAndInstallNewApk(final int lastVersion) {
        progressBarUpdate.setVisibility(View.VISIBLE);
        textViewUpdate.setText("Baixando atualização...");

        // The APK name comes from the fixed_company_id resource and the target version. For
        // version 42, an empty resource gives taxifone_driver_42.apk, and a resource of abc gives
        // taxifone_driver_abc_42.apk. The URL is the apkUpdateUrlPref base, then /upd/, then that
        // name.
        String fixedCompanyId = getString(R.string.fixed_company_id);
        String fixedCompanyIdSuffix = StringUtil.isNullOrEmpty(fixedCompanyId) ? String.valueOf(lastVersion) : String.format("%s_%d", fixedCompanyId, lastVersion);
        String apkFileName = String.format("taxifone_driver_%s.apk", fixedCompanyIdSuffix);
        final String apkUrl = String.format("%s/upd/%s", Preferences.getInstance().getString("apkUpdateUrlPref", "https://updates.example"), apkFileName);

        final Activity activity = this;

        new AppUpdateUtil(this, apkUrl, apkFileName, progressBarUpdate, new AppUpdateUtil.AppUpdateUtilListener() {

            @Override
            public void downloadCompleted() {
                progressBarUpdate.setVisibility(View.GONE);
                textViewUpdate.setText("Download completo.");

                // The downloaded APK is expected in the app's private files directory under
                // apkFileName.
                File apkFile = activity.getFileStreamPath(apkFileName);

                // From API 24 a file URI cannot be passed to another app. So the APK is exposed
                // through the FileProvider authority <package>.provider with read access granted.
                // Older releases use a plain file URI with the package-archive type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri apkUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", apkFile);
                    Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    intent.setData(apkUri);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(intent);
                } else {
                    Uri apkUri = Uri.fromFile(apkFile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }

                // Once the installer is launched, services are stopped and the activity finishes.
                TaxifoneDriverApplication.stopServices();

                finish();
            }

            @Override
            public void updateNotAvailable() {
                Toast.makeText(SplashActivity.this, "Não foi possível baixar arquivo.", Toast.LENGTH_SHORT).show();
                progressBarUpdate.setVisibility(View.GONE);
                textViewUpdate.setText("Não foi possível baixar atualização.");
                doMainInitialFlow();
            }

            @Override
            public void downloadInProgress() {

            }
        }).execute();
    }

    private void showMobileNetworkDataSettingsScreen() {
        // Opens the system data-usage screen by explicit component name. If that component cannot
        // be started on the device, the error is shown, logged and reported, and the activity
        // finishes. Answering no starts the configuration chain, with the login file enabled.
        new AlertDialog.Builder(this)
                .setMessage("O tráfego de dados móveis está desabilitado. Deseja alterar agora?")
                .setCancelable(false)
                .setPositiveButton("Sim", (dialog, which) -> {
                    try {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(SplashActivity.this, "Não foi possível exibir configurações de dados móveis.", Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "erro ao exibir configurações de dados móveis", e);
                        TaxifoneDriverApplication.acraHandleException(new Exception("erro ao exibir configurações de dados móveis"));
                        finish();
                    }
                })
                .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateConfigAndContinue(true);
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        // Removes any pending login timeout so it does not fire after the activity is gone.
        super.onDestroy();
        stopLoginTimeout();
    }

    private void doMainInitialFlow() {
        checkCompanyAndContinue();
    }

    private void checkCompanyAndContinue() {
        // Routing rules. With no company, go to company setup. With a company but no authenticated
        // user, go to the login screen if there was never a previous user; otherwise register and
        // log in again. With an authenticated user, go home if the application session reports
        // successful auth; otherwise register and log in again.
        Preferences preferences = Preferences.getInstance(this);
        company = preferences.getCompany();

        if (company == null) {
            goToCompanyConfigurationActivity();
        } else {
            if (preferences.getAuthenticatedUser() == null) {
                if (preferences.getLastAuthenticatedUser() == null) {
                    goToLoginActivity();
                } else {
                    updatePreferencesAndLogin();
                }
            } else {
                if (TaxifoneDriverApplication.getInstance().isSessionStatusAuthSuccess()) {
                    goToHomeActivity();
                } else {
                    updatePreferencesAndLogin();
                }
            }
        }
    }

    private File getLoginFile() {
        return new File(Environment.getExternalStorageDirectory(), getLoginFilePath(getPackageName()));
    }

    /**
     * For package p this gives taxifone3/p.config, relative to the external storage root; the
     * export writes into the same folder.
     */
    private String getLoginFilePath(String packageName) {
        return "taxifone3/" + packageName + ".config";
    }

    private void importLoginFileAndContinue() {
        // Reads this package's login file. If it is already marked imported, or lacks companyId or
        // remoteId, the chain continues with no company. Otherwise it builds a company from the
        // two ids, stores a fixed user as both current and last authenticated user, and turns on
        // automatic location sending. It also keeps the optional imei, marks the file imported,
        // then fetches remote configuration before continuing.
        try {
            final File externalLoginFile = getLoginFile();

            final FileReader fileReader = new FileReader(externalLoginFile);
            final Properties properties = new Properties();
            properties.load(fileReader);
            fileReader.close();

            if (properties.getProperty("imported", "").equals("true")) {
                checkPlayServicesAndContinue();
            } else {

                String companyId = properties.getProperty("companyId");
                String remoteId = properties.getProperty("remoteId");
                if (StringUtil.isNullOrEmpty(companyId) || StringUtil.isNullOrEmpty(remoteId)) {
                    checkPlayServicesAndContinue();
                } else {
                    // The company is not saved here; updateConfigAndThen persists it only after
                    // the remote properties pass validation.
                    company = new Company();
                    company.setCompanyId(companyId);
                    company.setRemoteId(remoteId);

                    User user = new User();
                    user.setUserName("abc");
                    user.setPassword("123");

                    Preferences preferences = Preferences.getInstance(TaxifoneDriverApplication.getContext());
                    preferences.setAuthenticatedUser(user);
                    preferences.setLastAuthenticatedUser(user);

                    preferences.setAutoSendLocation(true);

                    String imei = properties.getProperty("imei");
                    if (imei != null) {
                        preferences.setVersion214Imei(imei);
                    }

                    // marca o arquivo de login como importado
                    final PrintWriter printWriter = new PrintWriter(externalLoginFile);
                    // The writer replaces the whole file, so the ids are dropped and later starts
                    // see only imported=true.
                    printWriter.println("imported=true");
                    printWriter.close();

                    updateConfigAndThen(true, () -> {
                        companyNameEditText.setText(company.getCompanyName());
                        checkPlayServicesAndContinue();
                    });
                }
            }
        } catch (Exception e) {
            // Any read or parse error restarts the chain with the login file disabled, so the same
            // file is not retried.
            updateConfigAndContinue(false);
        }
    }

    private void updatePreferencesAndLogin() {
        registerDeviceAndContinue();
    }

    private void registerDeviceAndContinue() {
        // Queues registration on the TaskExecutor with the configured HTTP total timeout,
        // broadcasting the registering progress first. On success, login starts. On failure with a
        // network, a yes refreshes configuration (without the current-config fallback) and
        // registers again. On failure without a network, a yes just retries registration.
        // Answering no in either case stops services and finishes.
        TaskExecutor.getInstance().queue(new TaskExecutor.Task<RemoteServiceResponse>() {
            @Override
            public RemoteServiceResponse doInBackground() {

                sendBroadcast(ProgressReceiver.intent("TASK_UPDATE_PREFERENCES_AND_AUTHENTICATE", "PROGRESS_WILL_REGISTER_MOBILE", null));

                AuthenticationService authenticationService = new AuthenticationService(SplashActivity.this);
                return authenticationService.registerMobile(company);
            }
            @Override public void onComplete(RemoteServiceResponse remoteServiceResponse) {
                if (remoteServiceResponse.isSuccess()) {
                    loginAndContinue();
                } else {
                    if (DeviceUtil.isNetworkConnected(SplashActivity.this)) {
                        new AlertDialog.Builder(SplashActivity.this)
                                .setCancelable(false)
                                .setTitle(R.string.attention)
                                .setMessage("Não foi possível enviar dados de registro. Deseja tentar novamente?")
                                .setPositiveButton(R.string.yes, (dialog, which) -> updateConfigAndThen(false, () -> registerDeviceAndContinue()))
                                .setNegativeButton(R.string.no, (dialog, which) -> {
                                    TaxifoneDriverApplication.stopServices();
                                    finish();
                                })
                                .show();
                    } else {
                        new AlertDialog.Builder(SplashActivity.this)
                                .setCancelable(false)
                                .setTitle(R.string.attention)
                                .setMessage("Não há conexão com internet. Deseja tentar novamente?")
                                .setPositiveButton(R.string.yes, (dialog, which) -> registerDeviceAndContinue())
                                .setNegativeButton(R.string.no, (dialog, which) -> {
                                    TaxifoneDriverApplication.stopServices();
                                    finish();
                                })
                                .show();
                    }
                }
            }
        }, Preferences.getInstance().getHttpTotalTimeout());
    }

    private void loginAndContinue() {
        // Turns on delivery of unregistered message jobs, which onReceiveUnregisteredMessageJob
        // handles. It then sends the login, arms the timeout, and schedules two location messages
        // at 5 and 10 seconds.
        setReceiveUnregisteredMessageJobs(true);

        AuthenticationService authenticationService = new AuthenticationService(this);
        authenticationService.login(true);

        startLoginTimeout();

        sendLocationAfter(5000);
        sendLocationAfter(10000);

        // The counter starts at 1 for the login just sent; each retry in onLoginTimeout increments
        // it.
        loginAttempts = 1;
    }

    /**
     * Como não sabemos se está logado ou não ao iniciar essa activity, enviaremos msg de localização para tentar obter a fila.
     */
    private void sendLocationAfter(long time) {
        // Every field of the location message is null. Each call posts its own independent
        // runnable on the handler.
        handler.postDelayed(() -> {
            Log.d(TAG, "enviando localização para obter messageQueue");
            // LOCATION MESSAGE
            UpstreamMessageService.send(new MessageBuilder(SplashActivity.this).createLocationMessage(null, null, null, null, null, null), SplashActivity.this);
        }, time);
    }

    private void onLoginTimeout() {
        // Each retry re-arms the same timeout runnable. A login result handled in
        // onReceiveUnregisteredMessageJob cancels it.
        if (loginAttempts <= LOGIN_MAX_ATTEMPTS) {
            Log.d(TAG, "timeout ao realizar login; tentativa " + loginAttempts + "; tentando novamente...");
            AuthenticationService authenticationService = new AuthenticationService(this);
            authenticationService.login(true);
            loginAttempts++;
            startLoginTimeout();
        } else {
            Toast.makeText(this, getString(R.string.message_send_generic_error), Toast.LENGTH_LONG).show();
            goToLoginActivity();
        }
    }

    /**
     * All three navigation methods clear the task, so the splash screen leaves the back stack
     * without calling finish.
     */
    private void goToCompanyConfigurationActivity() {
        Intent intent = new Intent(this, CompanyConfigurationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void goToLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void goToHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void showTextMessage(TextMessage textMessage) {
        // mensagens de texto não são exibidas nesta tela
    }

    @Override
    protected void onProgress(String task, String progress, String message) {
        // Maps progress broadcasts from the authenticate task to status text; events from other
        // tasks are ignored. The properties-error code goes to company setup only when no company
        // is saved. The invalid preferences, token and password codes always go to company setup.
        // Each of these error codes clears the text. user-message keeps the incoming text, and any
        // other unknown code clears it.
        if (task.equals("TASK_UPDATE_PREFERENCES_AND_AUTHENTICATE")) {
            if (progress.equals("PROGRESS_WILL_UPDATE_PROPERTIES")) {
                message = "Carregando configurações da empresa...";
            } else if (progress.equals("PROGRESS_UPDATE_PROPERTIES_ERROR")) {
                if (Preferences.getInstance(this).getCompany() == null) {
                    goToCompanyConfigurationActivity();
                }
                message = "";
            } else if (progress.equals("PROGRESS_PREFERENCES_INVALID")) {
                Toast.makeText(this, "Configurações da empresa inválidas.", Toast.LENGTH_LONG).show();
                goToCompanyConfigurationActivity();
                message = "";
            } else if (progress.equals("PROGRESS_TOKEN_INVALID")) {
                Toast.makeText(this, "Token inválido.", Toast.LENGTH_LONG).show();
                goToCompanyConfigurationActivity();
                message = "";
            } else if (progress.equals("PROGRESS_PASSWORD_INVALID")) {
                Toast.makeText(this, "Senha inválida.", Toast.LENGTH_LONG).show();
                goToCompanyConfigurationActivity();
                message = "";
            } else if (progress.equals("PROGRESS_WILL_REGISTER_MOBILE")) {
                message = "Registrando dispositivo...";
            } else if (progress.equals("PROGRESS_WILL_LOGIN")) {
                Company company = Preferences.getInstance(this).getCompany();
                // Shows the remote id, not the company name. With no company the text is just
                // "Autenticando...".
                String companyName = company != null ? " " + company.getRemoteId() : "";
                message = "Autenticando" + companyName + "...";
            } else if (!progress.equals("user-message")) {
                message = "";
            }
            textViewUpdate.setText(message);
        }
    }

    @Override
    protected void onReceiveUnregisteredMessageJob(MessageJob messageJob) {
        // Handles the result of the login sent by loginAndContinue, cancelling the timeout first.
        // On success it stops unregistered delivery, asks the server for config and goes home.
        // Request and response failures go to the login screen. Any other outcome leaves the
        // timeout cancelled and stays here.
        if (messageJob instanceof LoginMessageJob) {
            stopLoginTimeout();

            MessageJobResult result = messageJob.getResult();
            if (result.isSucess()) {
                setReceiveUnregisteredMessageJobs(false);

                // solicita ao servidor o envio do config
                UpstreamMessageService.send(new MessageBuilder(this).createConfigRequestMessage(), this);

                goToHomeActivity();
            } else if (result.isRequestFail()) {
                goToLoginActivity();
            } else if (result.isResponseFail()) {
                goToLoginActivity();
            }
        }
    }

    @Override
    protected void onReceiveMessageJob(MessageJob messageJob) {
        // Handles login jobs that arrive through the registered path, with toasts for the user.
        // This path does not touch the login timeout. A request failure only shows an error and
        // stays on this screen.
        if (messageJob instanceof LoginMessageJob) {
            MessageJobResult result = messageJob.getResult();
            if (result.isSucess()) {

                // solicita ao servidor o envio do config
                UpstreamMessageService.send(new MessageBuilder(this).createConfigRequestMessage(), this);

                Toast.makeText(this, "Autenticação realizada com sucesso.", Toast.LENGTH_SHORT).show();
                goToHomeActivity();
            } else if (result.isRequestFail()) {
                Toast.makeText(this, R.string.message_send_generic_error, Toast.LENGTH_LONG).show();
            } else if (result.isResponseFail()) {
                // For a response failure, the response is cast to LoginResponseMessage. Its error
                // text is shown, or the generic auth error when that text is empty.
                LoginResponseMessage loginResponseMessage = (LoginResponseMessage) result.getResponseMessage();
                Toast.makeText(this, StringUtil.notEmptyOrElse(loginResponseMessage.getBody().getResponseError(), getString(R.string.auth_error)), Toast.LENGTH_LONG).show();
                goToLoginActivity();
            }
        }
    }

    @Override
    protected void onMessageJobTimeout(MessageJob messageJob) {
        Toast.makeText(this, getString(R.string.auth_error), Toast.LENGTH_LONG).show();
        goToLoginActivity();
    }

    @Override
    protected boolean keepScreenOn() {
        return false;
    }

    private void startLoginTimeout() {
        // The delay is the inherited MESSAGE_TIMEOUT.
        handler.postDelayed(loginTimeoutRunnable, MESSAGE_TIMEOUT);
    }

    private void stopLoginTimeout() {
        try {
            handler.removeCallbacks(loginTimeoutRunnable);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Kept as a single field instance so removeCallbacks can cancel exactly the posted runnable.
     */
    private Runnable loginTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            onLoginTimeout();
        }
    };

    private boolean checkPlayServices() {

        try {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
            if (resultCode != ConnectionResult.SUCCESS) {
                if (googleApiAvailability.isUserResolvableError(resultCode)) {
                    googleApiAvailability.getErrorDialog(this, resultCode,
                            PLAY_SERVICES_RESOLUTION_REQUEST).show();
                } else {
                    if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.attention)
                                .setMessage("Este dispositivo não é suportado.")
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
                                .show();
                    }
                }
                return false;
            }
            return true;
        } catch (Exception e) {
            Toast.makeText(SplashActivity.this, "Erro: " + e.getClass().getName() + " - " + e.getMessage(), Toast.LENGTH_LONG).show();
            TaxifoneDriverApplication.acraHandleException(new Exception("erro inesperado", e));
            return false;
        }
    }

}
