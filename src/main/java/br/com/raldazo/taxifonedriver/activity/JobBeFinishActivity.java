/*
 * Confirmation screen for finishing one passenger's job. It loads the Job by its qru extra and the
 * JobPassenger by qru and passenger id. It then shows a price line, RE and password fields, and a
 * 1–5 rating, as the job and JobService decide. The text watchers only hide the keyboard once
 * entries match. The confirm button repeats the checks in order (RE, password, rating), and only
 * when all pass does it store the rating, add the job price to the signed totals, save, and return
 * RESULT_OK. Cancel and Up finish without saving, leaving the default canceled result.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.entity.JobPassenger;
import br.com.raldazo.taxifonedriver.service.JobService;
import br.com.raldazo.taxifonedriver.util.DeviceUtil;
import br.com.raldazo.taxifonedriver.util.StringUtil;

public class JobBeFinishActivity extends MessageAwareActivity {
    public static final String EXTRA_IN_QRU = "EXTRA_IN_QRU";
    public static final String EXTRA_IN_PASSENGER_ID = "PASSENGER_ID";
    public static final String EXTRA_OUT_SUCCESS = "EXTRA_OUT_SUCCESS";

    private static final String TAG = JobBeFinishActivity.class.getSimpleName();

    private Job job;

    /**
     * Builds the launch intent. onCreate reads both extras to look up the job and the passenger.
     */
    public static Intent intent(final String jobQru, final String passengerId, final Context context) {
        Intent intent = new Intent(context, JobBeFinishActivity.class);
        intent.putExtra(EXTRA_IN_QRU, jobQru);
        intent.putExtra(EXTRA_IN_PASSENGER_ID, passengerId);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.job_be_finish_activity);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        final TextView messageTextView = findViewById(R.id.messageTextView);
        final EditText reEditText = findViewById(R.id.reEditText);
        final EditText passwordEditText = findViewById(R.id.passwordEditText);
        final TextView driverRatingTextView = findViewById(R.id.driverRatingTextView);
        final RatingBar ratingBar = findViewById(R.id.ratingBar);
        final CheckBox willNotRateCheckBox = findViewById(R.id.willNotRateCheckBox);

        final String jobQru = getIntent().getStringExtra(EXTRA_IN_QRU);
        // Both lookups use the extras set by intent(). The code below dereferences job and
        // passenger directly, so both records must exist.
        this.job = Job.findByQru(jobQru);

        final String passengerId = getIntent().getStringExtra(EXTRA_IN_PASSENGER_ID);

        final JobPassenger passenger = JobPassenger.findByQruAndPassengerId(jobQru, passengerId);

        if (job.isShowFinishPrice()) {
            // %.2f shows the total price with two decimals, so 35.5 appears as R$35.50. The
            // decimal separator follows the default locale.
            messageTextView.setText(String.format("Confirma a finalização da corrida no valor de R$%.2f?", job.getTotalPrice()));
        } else {
            messageTextView.setText(String.format("Confirma a finalização da corrida?"));
        }

        // The keyboard hides once the RE matches. The password part counts as passed unless
        // JobService.askPasswordFinish requires a match.
        reEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                final String current = editable.toString();
                boolean reCheckOk = current.equals(passenger.getRe());

                final String passwordValue = passwordEditText.getText().toString();
                boolean passwordCheckOk =
                        JobService.askPasswordFinish(job, passenger)
                                ? passenger.passwordMatch(passwordValue)
                                : true;

                if (reCheckOk && passwordCheckOk) {
                    DeviceUtil.hideKeyboard(JobBeFinishActivity.this);
                }
            }
        });

        // A field is hidden when it is not asked for. Confirm uses the same JobService predicates,
        // so a hidden field is never validated.
        if (!JobService.askReFinish(job, passenger)) {
            reEditText.setVisibility(View.GONE);
        }

        if (!JobService.askPasswordFinish(job, passenger)) {
            passwordEditText.setVisibility(View.GONE);
        }

        // A password made only of digits (the whole string, with at least one digit) gets a
        // numeric password keyboard. Any other value gets a text password keyboard.
        if (StringUtil.notEmptyOrElse(passenger.getPassword(), "").matches("\\d+")) {
            passwordEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        } else {
            passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                final String passwordValue = editable.toString();
                // Unlike the RE watcher, this one hides the keyboard on a password match alone,
                // whatever the RE field holds.
                boolean passwordCheckOk = passenger.passwordMatch(passwordValue);
                if (passwordCheckOk) {
                    DeviceUtil.hideKeyboard(JobBeFinishActivity.this);
                }
            }
        });

        // The rating uses whole stars and starts empty. A stored rating prefills it, capped at 5,
        // so a stored 7 shows as five stars.
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        ratingBar.setRating(0f);
        if (job.isAskDriverRating()) {
            float rating = job.getRating() != null ? job.getRating().floatValue() : 0f;
            ratingBar.setRating(rating > 5.0f ? 5.0f : rating);

            // When the opt-out box is hidden it stays unchecked, so confirm requires a rating.
            if (!job.isShowNotRate()) {
                willNotRateCheckBox.setVisibility(View.GONE);
            }
        } else {
            driverRatingTextView.setVisibility(View.GONE);
            ratingBar.setVisibility(View.GONE);
            willNotRateCheckBox.setVisibility(View.GONE);
        }

        findViewById(R.id.cancelButton).setOnClickListener((view) -> {
            finish();
        });

        findViewById(R.id.confirmButton).setOnClickListener((view) -> {
            DeviceUtil.hideKeyboard(this);
            if (JobService.askReFinish(job, passenger)) {
                if (!reEditText.getText().toString().equals(passenger.getRe())) {
                    Toast.makeText(this, "Autenticação inválida.", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            if (JobService.askPasswordFinish(job, passenger)) {
                if (!passenger.passwordMatch(passwordEditText.getText().toString())) {
                    Toast.makeText(this, "Autenticação inválida.", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            if (job.isAskDriverRating() && !willNotRateCheckBox.isChecked()) {
                // A rating of 0 means no star was chosen. With a step size of 1, the cast to int
                // below loses nothing.
                if (ratingBar.getRating() == 0) {
                    Toast.makeText(this, "Selecione uma avaliação para o motorista.", Toast.LENGTH_SHORT).show();
                    return;
                }
                job.setRating((int) ratingBar.getRating());
            }

            // This is reached only after every enabled check passes. The amount added is getPrice,
            // not the getTotalPrice shown in the message.
            job.addToSignedTotalPrices(job.getPrice());
            job.save();
            final Intent intent = new Intent();
            // The result intent carries no extras, so RESULT_OK alone signals that the finish was
            // confirmed.
            setResult(RESULT_OK, intent);

            finish();
        });

        DeviceUtil.showKeyboard(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up in the action bar closes the screen the same way Cancel does.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
