/*
 * Test screen for a downstream message service. Two buttons start and stop
 * DownstreamMessageTestService, and a report summarizes rows of the DownstreamMessageTestData
 * table whose sent time falls in a chosen range. The running flag is kept in Preferences:
 * startTest and stopTest write it, and setup reads it to decide which button to show, so the
 * choice holds after the activity is recreated. The range fields are filled by getDateAndContinue,
 * which chains a date picker into getTime's time picker. That produces text in the dd/MM/yyyy
 * HH:mm form that showReport parses back into epoch milliseconds.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.TaxifoneDriverDatabase;
import br.com.raldazo.taxifonedriver.androidservice.DownstreamMessageTestService;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.util.AlertDialogUtil;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DownstreamMessageTestActivity extends MessageAwareActivity {
    private static final String TAG = DownstreamMessageTestActivity.class.getSimpleName();

    private Button startTestButton;
    private Button stopTestButton;

    private EditText reportStartDateEditText;
    private EditText reportEndDateEditText;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.downstream_message_test_activity);

        bindViews();
        // setup attaches listeners to the fields that bindViews assigns, so the views must be
        // bound first.
        setup(savedInstanceState);
    }

    private void bindViews() {
        startTestButton = findViewById(R.id.startTestButton);
        stopTestButton = findViewById(R.id.stopTestButton);
        reportStartDateEditText = findViewById(R.id.reportStartDateEditText);
        reportEndDateEditText = findViewById(R.id.reportEndDateEditText);
    }

    private void setup(Bundle savedInstanceState) {
        // Both buttons start hidden, and the toggle call at the end of setup makes exactly one of
        // them visible from the stored flag.
        startTestButton.setVisibility(View.GONE);
        startTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTest();
            }
        });

        stopTestButton.setVisibility(View.GONE);
        stopTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopTest();
            }
        });

        reportStartDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDateAndContinue((EditText) v);
            }
        });

        reportEndDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDateAndContinue((EditText) v);
            }
        });

        findViewById(R.id.reportShowButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReport();
            }
        });

        toggleStartStopTestButtons(Preferences.getInstance(this).isExecutingDownstreamTest());
    }

    /**
     * Runs seven queries over the same inclusive sent range: a total, four response-time buckets
     * on received minus sent in milliseconds, a count of rows never received, and the average
     * delay. Each percentage is taken against the total.
     */
    private void showReport() {
        // Both range fields are required, and an empty one stops the report with an alert before
        // any parsing.
        if (reportStartDateEditText.getText().toString().isEmpty()) {
            AlertDialogUtil.showAlert(this, "O campo Data/Hora Inicial é obrigatório.");
            return;
        }

        if (reportEndDateEditText.getText().toString().isEmpty()) {
            AlertDialogUtil.showAlert(this, "O campo Data/Hora Final é obrigatório.");
            return;
        }

        try {
            final DatabaseWrapper db = TaxifoneDriverDatabase.getWritableDatabase();
            // This is the same pattern getTime writes, so picker-filled text parses. The device's
            // default time zone converts the local time to milliseconds.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

            long startMillis = simpleDateFormat.parse(reportStartDateEditText.getText().toString()).getTime();
            // The end value is the first millisecond of its minute and BETWEEN is inclusive, so a
            // row sent at 10:30:15 is left out when the end field reads 10:30.
            long endMillis = simpleDateFormat.parse(reportEndDateEditText.getText().toString()).getTime();

            Cursor cursor = db.rawQuery("select count(0) from DownstreamMessageTestData where sent between " + startMillis + " and " + endMillis, null);
            cursor.moveToFirst();
            int totalCount = cursor.getInt(0);
            cursor.close();

            // The buckets are under 5000 ms, 5000 to 20000 inclusive, above 20000 up to 60000, and
            // above 60000. A delay of exactly 20000 lands in the second bucket and 20001 in the
            // third. Rows with a null received give a null difference, fail every comparison, and
            // are counted only by the received-is-null query.
            cursor = db.rawQuery("select count(0) from DownstreamMessageTestData where sent between " + startMillis + " and " + endMillis + " and received - sent < 5000", null);
            cursor.moveToFirst();
            int count1 = cursor.getInt(0);
            cursor.close();

            cursor = db.rawQuery("select count(0) from DownstreamMessageTestData where sent between " + startMillis + " and " + endMillis + " and received - sent between 5000 and 20000", null);
            cursor.moveToFirst();
            int count2 = cursor.getInt(0);
            cursor.close();

            cursor = db.rawQuery("select count(0) from DownstreamMessageTestData where sent between " + startMillis + " and " + endMillis + " and received - sent > 20000 and received - sent <= 60000", null);
            cursor.moveToFirst();
            int count3 = cursor.getInt(0);
            cursor.close();

            cursor = db.rawQuery("select count(0) from DownstreamMessageTestData where sent between " + startMillis + " and " + endMillis + " and received - sent > 60000", null);
            cursor.moveToFirst();
            int count4 = cursor.getInt(0);
            cursor.close();

            cursor = db.rawQuery("select count(0) from DownstreamMessageTestData where sent between " + startMillis + " and " + endMillis + " and received is null", null);
            cursor.moveToFirst();
            int count5 = cursor.getInt(0);
            cursor.close();

            // SQL avg skips the null differences, so unanswered messages do not affect the
            // average. The report then truncates it to an int.
            cursor = db.rawQuery("select avg(received - sent) from DownstreamMessageTestData where sent between " + startMillis + " and " + endMillis, null);
            cursor.moveToFirst();
            double average = cursor.getDouble(0);
            cursor.close();

            String reportText = "Total de testes no período de " + reportStartDateEditText.getText().toString() + " a " + reportEndDateEditText.getText().toString() + ": " + totalCount + "\n" +
                    "\n" +
                    "Tempo de resposta:\n" +
                    "< 5 segundos: " + formatPercent(count1, totalCount) + "\n" +
                    "5-20 segundos: " + formatPercent(count2, totalCount) + "\n" +
                    "20-60 segundos: " + formatPercent(count3, totalCount) + "\n" +
                    "> 60 segundos: " + formatPercent(count4, totalCount) + "\n" +
                    "sem resposta: " + formatPercent(count5, totalCount) + "\n" +
                    "\n" +
                    "Média de tempo de resposta (milisegundos): \n" + (int) average;

            new AlertDialog.Builder(this)
                    .setTitle("Relatório de Testes")
                    .setMessage(reportText)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } catch (Exception e) {
            // Any failure, such as a parse error on text outside the expected pattern or a
            // database error, is logged and shown as a short toast instead of the dialog.
            Log.d(TAG, "erro inesperado ao obter relatório", e);
            Toast.makeText(this, "Erro ao obter relatório: " + e.getClass().getName() + ": " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The double cast keeps the division fractional, so 3 of 12 gives "25.00% (3)". A total of
     * zero yields NaN in floating point rather than an exception.
     */
    private String formatPercent(int count, int totalCount) {
        return String.format("%.2f%% (%d)", (double) count / totalCount * 100.0, count);
    }

    /**
     * The picker opens on today's date, and the chosen date is handed to getTime, which writes the
     * field text.
     */
    private void getDateAndContinue(final EditText target) {
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        new DatePickerDialog(DownstreamMessageTestActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                // DatePicker months count from 0, hence the +1: day 5 with month index 2 becomes
                // "05/03/" followed by the year.
                final String selected = String.format("%02d/%02d/%d", selectedDay, selectedMonth + 1, selectedYear);
                getTime(target, selected);
            }
        }, year, month, day
        ).show();
    }


    /**
     * The picker runs in 24-hour mode (last argument true) and opens at the current time. Zero
     * padding makes hour 9 and minute 7 into 09:07, matching the pattern showReport parses.
     */
    private void getTime(final EditText target, final String date) {
        final Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        new TimePickerDialog(DownstreamMessageTestActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                final String current = String.format("%s %02d:%02d", date, hour, minute);

                target.setText(current);
            }
        }, hour, minute, true).show();
    }

    /**
     * Starts the service and then stores the flag, so setup shows the right button the next time
     * the screen opens.
     */
    private void startTest() {
        startService(new Intent(this, DownstreamMessageTestService.class));
        Preferences.getInstance(this).setIsExecutingDownstreamTest(true);
        toggleStartStopTestButtons(true);
    }

    private void stopTest() {
        stopService(new Intent(this, DownstreamMessageTestService.class));
        Preferences.getInstance(this).setIsExecutingDownstreamTest(false);
        toggleStartStopTestButtons(false);
    }

    /**
     * Exactly one of the two buttons is visible at any time.
     */
    private void toggleStartStopTestButtons(boolean isExecuting) {
        if (isExecuting) {
            startTestButton.setVisibility(View.GONE);
            stopTestButton.setVisibility(View.VISIBLE);
        } else {
            startTestButton.setVisibility(View.VISIBLE);
            stopTestButton.setVisibility(View.GONE);
        }
    }

}
