/*
 * Collects a company id and a car number, fetches the company's properties file over HTTP in a
 * background task, and then either saves the company and restarts at the splash screen or opens
 * the new-driver form. Both buttons queue a LoadCompanyTask on the shared TaskExecutor, bounded by
 * the HTTP total timeout. The task's background step fetches, parses and validates the file, then
 * calls the save hook before returning the company. Its completion step shows errorMessage for a
 * null result and calls onLoaded otherwise. Stored company values prefill the fields, and a
 * non-empty fixed_company_id resource overrides the company field and locks it.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.entity.Company;
import br.com.raldazo.taxifonedriver.service.AuthenticationService;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.util.AlertDialogUtil;
import br.com.raldazo.taxifonedriver.util.DeviceUtil;
import br.com.raldazo.taxifonedriver.util.HttpRequestResult;
import br.com.raldazo.taxifonedriver.util.StringUtil;
import br.com.raldazo.taxifonedriver.util.taskexecutor.ProgressDialogTask;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;

import java.io.StringReader;
import java.util.Properties;

/**
 * Asks for the company id and the driver's remote id, loads the company's properties file and,
 * when it is valid, stores the company and starts over from the splash screen, which goes on to
 * login or home. New drivers go from here to their registration form.
 */
public class CompanyConfigurationActivity extends MessageAwareActivity {

    private static final String TAG = CompanyConfigurationActivity.class.getSimpleName();

    private EditText companyIdEditText;
    private EditText remoteIdEditText;

    @Override
    protected boolean keepScreenOn() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_configuration_activity);

        companyIdEditText = findViewById(R.id.companyIdEditText);
        remoteIdEditText = findViewById(R.id.remoteIdEditText);

        // On a first run no company is stored yet, so both fields start empty.
        Company company = Preferences.getInstance(this).getCompany();
        if (company != null) {
            companyIdEditText.setText(company.getCompanyId());
            remoteIdEditText.setText(company.getRemoteId());
        }

        // This runs after the stored values are filled in, so the fixed id wins even when a
        // different company was saved before.
        String fixedCompanyId = getString(R.string.fixed_company_id);
        if (!StringUtil.isNullOrEmpty(fixedCompanyId)) {
            companyIdEditText.setText(fixedCompanyId);
            companyIdEditText.setEnabled(false);
        }

        findViewById(R.id.okButton).setOnClickListener(view -> validateAndContinue());
        findViewById(R.id.newDriverAccountButton).setOnClickListener(view -> goToNewDriverAccountActivity());
    }

    private void validateAndContinue() {
        DeviceUtil.hideKeyboard(this);

        // Both values are trimmed and both are required; no request is queued until each one is
        // non-empty, and the first empty field is the one reported.
        String companyId = companyIdEditText.getText().toString().trim();
        String remoteId = remoteIdEditText.getText().toString().trim();
        if (companyId.isEmpty()) {
            AlertDialogUtil.showAlert(this, "Informe o código da empresa.");
            return;
        }
        if (remoteId.isEmpty()) {
            AlertDialogUtil.showAlert(this, "Informe o número do carro.");
            return;
        }

        // The save override runs inside the background step, after validation and before onLoaded,
        // so the company is already persisted when the splash screen starts and reads it.
        TaskExecutor.getInstance().queue(new LoadCompanyTask(companyId) {
            @Override
            protected void save(Company company, Properties properties) {
                // The remote id does not come from the properties file; it is the typed car
                // number, set on the company just before it is stored.
                company.setRemoteId(remoteId);
                new AuthenticationService(activity).saveCompany(company, properties);
            }

            @Override
            protected void onLoaded(Company company) {
                goToSplashActivity();
            }
        }, Preferences.getInstance().getHttpTotalTimeout());
    }

    /**
     * Only the company id is needed here, and save keeps its empty default, so this path loads and
     * validates the company without storing anything.
     */
    private void goToNewDriverAccountActivity() {
        DeviceUtil.hideKeyboard(this);

        String companyId = companyIdEditText.getText().toString().trim();
        if (companyId.isEmpty()) {
            AlertDialogUtil.showAlert(this, "Informe o código da empresa.");
            return;
        }

        TaskExecutor.getInstance().queue(new LoadCompanyTask(companyId) {
            @Override
            protected void onLoaded(Company company) {
                // Passes the typed id together with the company name read from the properties
                // file.
                startActivity(NewDriverAccountActivity.intent(companyId, company.getCompanyName(), activity));
            }
        }, Preferences.getInstance().getHttpTotalTimeout());
    }

    private void goToSplashActivity() {
        Intent intent = new Intent(this, SplashActivity.class);
        // Clearing the task removes this screen from the back stack, so the splash screen decides
        // where the driver goes next.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Loads the company's properties file and reads the company from it, as the splash screen
     * does; a missing file or invalid remote preferences end in an alert.
     */
    private abstract class LoadCompanyTask extends ProgressDialogTask<Company> {

        private final String companyId;

        LoadCompanyTask(String companyId) {
            super(CompanyConfigurationActivity.this, "Carregando configurações da empresa...");
            this.companyId = companyId;
        }

        @Override
        public Company doInBackgroundOverride() {
            Preferences preferences = Preferences.getInstance(activity);
            HttpRequestResult result = new AuthenticationService(activity).requestCompanyProperties(companyId,
                    preferences.getHttpConnectTimeout(), preferences.getHttpWriteAndReadTimeout(), true);
            // Each failure sets errorMessage and returns null; a null result is the only failure
            // signal onCompleteOverride checks.
            if (!result.isSuccess()) {
                errorMessage = "Não foi possível obter as configurações da empresa " + companyId + ".";
                return null;
            }

            Properties properties = new Properties();
            try {
                properties.load(new StringReader(result.getBody()));
            } catch (Exception e) {
                errorMessage = "Configurações da empresa inválidas.";
                return null;
            }

            Company company = new Company();
            company.setCompanyId(companyId);
            // Fills the company from the parsed keys; whether enough of them were present is
            // judged only afterwards, by isRemotePreferencesValid.
            AuthenticationService.readCompanyProperties(company, properties);

            if (!company.isRemotePreferencesValid()) {
                errorMessage = "Configurações da empresa inválidas.";
                return null;
            }

            // The hook runs only after all three checks pass, so a company whose file failed to
            // load or validate is never stored.
            save(company, properties);
            return company;
        }

        @Override
        public void onCompleteOverride(Company company) {
            if (company == null) {
                AlertDialogUtil.showAlert(activity, errorMessage);
            } else {
                onLoaded(company);
            }
        }

        /**
         * No-op by default, for callers that only need the loaded company.
         */
        protected void save(Company company, Properties properties) {
        }

        protected abstract void onLoaded(Company company);
    }
}
