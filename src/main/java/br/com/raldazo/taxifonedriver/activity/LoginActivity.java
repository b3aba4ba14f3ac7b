/*
 * Login screen that prefills the fields from the last authenticated user and the stored company,
 * then validates on OK, or at once when a remote id is already stored. Without a stored company it
 * opens company configuration. Otherwise it registers the device in a background task with a
 * progress dialog. On success it saves the company and posts a LoginMessageJob, whose outcome
 * comes back through onReceiveMessageJob or onMessageJobTimeout. A successful login sends a config
 * request and opens the home screen as a fresh task.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.androidservice.UpstreamMessageService;
import br.com.raldazo.taxifonedriver.entity.Company;
import br.com.raldazo.taxifonedriver.entity.User;
import br.com.raldazo.taxifonedriver.message.LoginResponseMessage;
import br.com.raldazo.taxifonedriver.messagejob.LoginMessageJob;
import br.com.raldazo.taxifonedriver.messagejob.MessageJob;
import br.com.raldazo.taxifonedriver.messagejob.MessageJobResult;
import br.com.raldazo.taxifonedriver.service.AuthenticationService;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.RemoteServiceResponse;
import br.com.raldazo.taxifonedriver.util.AlertDialogUtil;
import br.com.raldazo.taxifonedriver.util.DeviceUtil;
import br.com.raldazo.taxifonedriver.util.taskexecutor.ProgressDialogTask;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;

public class LoginActivity extends MessageAwareActivity {

	private static final String TAG = LoginActivity.class.getSimpleName();

	private EditText userNameEditText;
	
	private EditText passwordEditText;
	
	private EditText remoteIdEditText;
	
	private CheckBox saveUserAndPasswordCheckBox;

	@Override
	protected boolean keepScreenOn() {
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.login_activity);
		
		userNameEditText = findViewById(R.id.userNameEditText);
		passwordEditText = findViewById(R.id.passwordEditText);
		remoteIdEditText = findViewById(R.id.remoteIdEditText);
		saveUserAndPasswordCheckBox = findViewById(R.id.saveUserAndPasswordCheckBox);
		
		User lastAuthenticatedUser = Preferences.getInstance(this).getLastAuthenticatedUser();
		
		if (lastAuthenticatedUser != null) {
			userNameEditText.setText(lastAuthenticatedUser.getUserName());
			passwordEditText.setText(lastAuthenticatedUser.getPassword());
		}
		
		Company company = Preferences.getInstance(this).getCompany();
		
		if (company != null) {
			remoteIdEditText.setText(company.getRemoteId());
		}

		// The save checkbox starts checked on every launch, whatever was chosen before.
		saveUserAndPasswordCheckBox.setChecked(true);
		
		findViewById(R.id.okButton).setOnClickListener(view -> {
			validateAndContinue();
		});
		
		findViewById(R.id.closeButton).setOnClickListener(view -> {
			CloseAppActivity.start(this);
		});
		
		// Proceeds automatically when a RemoteId is already configured
		if (company != null && company.getRemoteId() != null) {
			validateAndContinue();
		}
		
	}
	
	private void goToCompanyConfigurationActivity() {
		Intent intent = new Intent(LoginActivity.this, CompanyConfigurationActivity.class);
		// CLEAR_TASK with NEW_TASK makes the target the only activity in its task, so Back cannot
		// return to login.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void validateAndContinue() {
		
		DeviceUtil.hideKeyboard(this);
		
		// The typed remote id replaces the stored one, and an empty field becomes an empty string.
		String remoteId = remoteIdEditText.getText().toString();

		Company company = Preferences.getInstance(this).getCompany();
		
		if (company == null) {
			goToCompanyConfigurationActivity();
			return;
		}
		
		// This changes the Company read from preferences, which is saved back only after
		// registration succeeds.
		company.setRemoteId(remoteId);
		
		registerMobileAndContinue(company);
		
	}
	
	private void registerMobileAndContinue(Company company) {
		
		TaskExecutor.getInstance().queue(new ProgressDialogTask<RemoteServiceResponse>(this, "Carregando...") {
			
			@Override
			public RemoteServiceResponse doInBackgroundOverride() {
				// activity is the context held by ProgressDialogTask.
				AuthenticationService service = new AuthenticationService(activity);
				return service.registerMobile(company);
			}
			
			@Override
			public void onCompleteOverride(RemoteServiceResponse result) {
				if (result.isSuccess()) {
					
					Preferences.getInstance(activity).setCompany(company);
					
					// The field values are read at completion, after registration, not when OK was
					// pressed.
					LoginMessageJob loginMessageJob = new LoginMessageJob(new LoginMessageJob.Params(
							userNameEditText.getText().toString(), 
							passwordEditText.getText().toString(),
							saveUserAndPasswordCheckBox.isChecked(),
							true));
					
					// The reply does not return here; it arrives later in onReceiveMessageJob, or
					// in onMessageJobTimeout if none comes in time.
					postMessageJob(loginMessageJob, "Autenticando...");
					
				}
				else {
					Toast.makeText(activity, result.getErrorMessage(), Toast.LENGTH_LONG).show();
				}
			}
			
		}, Preferences.getInstance().getHttpTotalTimeout());
		
	}

	@Override
	protected void onReceiveMessageJob(MessageJob messageJob) {
		
		MessageJobResult result = messageJob.getResult();

		// Three outcomes are handled, and a result matching none of them shows nothing.
		if (result.isSucess()) {
			
			// The config request is sent before leaving, so it goes out even though this screen is
			// about to be replaced.
			UpstreamMessageService.send(new MessageBuilder(this).createConfigRequestMessage(), this);
			
			Toast.makeText(this, "Autenticação realizada com sucesso.", Toast.LENGTH_SHORT).show();
			
			goToHomeActivity();
			
		}
		else if (result.isRequestFail()) {
			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_LONG).show();
		}
		else if (result.isResponseFail()) {
			// The cast relies on a login job's response always being a LoginResponseMessage.
			LoginResponseMessage responseMessage = (LoginResponseMessage) result.getResponseMessage();
			AlertDialogUtil.showAlert(this, responseMessage.getBody().getResponseError());
		}
		
	}
	
	@Override
	protected void onMessageJobTimeout(MessageJob messageJob) {
		Toast.makeText(this, R.string.message_send_generic_error, Toast.LENGTH_SHORT).show();
	}
	
	private void goToHomeActivity() {
		
		Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
		
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
		
		startActivity(intent);
		
	}
	
}
