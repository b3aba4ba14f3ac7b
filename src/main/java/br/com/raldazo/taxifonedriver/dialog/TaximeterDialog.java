/*
 * Shows live taximeter readings for one job in a dialog: time of the last location fix, distance,
 * cost, speed, and status with its flag. When the dialog opens, the fields are filled at once only
 * if the job is the one the taximeter is currently running. A Handler then reads the service every
 * five seconds whatever the job. The OK button detaches the service's external listener, stops the
 * polling and cancels the dialog. The TaximeterListener callbacks have empty bodies, so every
 * value shown comes from polling.
 */
package br.com.raldazo.taxifonedriver.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.androidservice.TaximeterService;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterJobData;
import br.com.raldazo.taxifonedriver.taximeter.TaximeterListener;

import com.google.android.gms.common.ConnectionResult;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

public class TaximeterDialog extends Dialog implements TaximeterListener
{
    public static final String SINGLE = "SINGLE";
    public static final String MULTI = "MULTI";

    private TextView textLastUpdateTime;
    private TextView textCurrentDistance;
    private TextView textCurrentCost;
    private TextView textCurrentStatus;
    private TextView textCurrentSpeed;

    private TaximeterService taximeterService;

    private String jobId;

    /**
     * Created with no arguments, so it is bound to the looper of the thread that builds the
     * dialog, and posted refreshes run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * df always shows two decimals, so 12.5 becomes "12.50" and 0.5 becomes ".50". df1 rounds to a
     * whole number, so a speed of 42.6 shows as "43".
     */
    private DecimalFormat df = new DecimalFormat("#.00");
    private DecimalFormat df1 = new DecimalFormat("#");

    private Activity activity;

    private class OKListener implements android.view.View.OnClickListener
    {
        public void onClick(View v)
        {
            // Detach the listener and stop the refresh before closing, so neither the service nor
            // the refresh reaches a dismissed dialog.
            taximeterService.setExternalTaximeterListener(null);
            handler.removeCallbacksAndMessages(null);
            cancel();
        }
    }


    public TaximeterDialog(Context context, final String jobId, TaximeterService taximeterService)
    {
        super(context);
        // The cast requires the context to be an Activity; any other context throws
        // ClassCastException here. The activity is kept for runOnUiThread in the refresh.
        this.activity = (Activity) context;
        this.jobId = jobId;
        this.taximeterService = taximeterService;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_taximeter);
        setTitle("Taxímetro - " + jobId);

        textLastUpdateTime = findViewById(R.id.mLastUpdateTimeTextView);
        textCurrentSpeed   = findViewById(R.id.mCurrentSpeed);
        textCurrentDistance = findViewById(R.id.mCurrentDistance);
        textCurrentCost = findViewById(R.id.mCurrentCost);
        textCurrentStatus = findViewById(R.id.mCurrentStatus);


        // Fill the fields right away when the dialog shows the job the taximeter is running
        if (jobId.equalsIgnoreCase(taximeterService.getTaximeter().getCurrectJobId()))
        {
            // Each reading has its own try block, so one failing read, such as a missing last
            // location before the first fix, leaves only that field empty while the others are
            // still filled.
            try
            {
                textLastUpdateTime.setText(DateFormat.getTimeInstance().format(new Date(taximeterService.getTaximeter().getLastLocation().getTime())));
            }
            catch (Exception e)
            {

            }
            try
            {
                textCurrentDistance.setText(df.format(taximeterService.getTaximeter().getCurrentDistance()));
            }
            catch (Exception e)
            {

            }
            try
            {
                textCurrentCost.setText("R$" + df.format(taximeterService.getTaximeter().getCurrentCost()));
            }
            catch (Exception e)
            {

            }
            try
            {
                // A null status means no location has arrived yet, so the waiting text is shown
                // instead of status and flag. Speed is not filled here and first appears on the
                // first refresh.
                if (taximeterService.getTaximeter().getCurrentStatus() == null)
                {
                    textCurrentStatus.setText("Aguardando localização...");
                }
                else
                {
                    textCurrentStatus.setText(taximeterService.getTaximeter().getCurrentStatus() + " Bandeira " + Integer.toString(taximeterService.getTaximeter().getCurrentFlag()));
                }
            }
            catch (Exception e)
            {

            }
        }

        Button buttonOK = findViewById(R.id.buttonOK);
        buttonOK.setOnClickListener(new OKListener());


        // Refresh the fields every five seconds
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                // Posts the view updates to the activity's UI thread, because the views may only
                // be changed from that thread.
                activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // Without a location the previous time text stays as it is, while the
                        // other fields are refreshed on every run.
                        if (taximeterService.getTaximeter().getLastLocation() != null)
                        {
                            textLastUpdateTime.setText(DateFormat.getTimeInstance().format(new Date(taximeterService.getTaximeter().getLastLocation().getTime())));
                        }
                        textCurrentDistance.setText(df.format(taximeterService.getTaximeter().getCurrentDistance()));
                        textCurrentCost.setText("R$" + df.format(taximeterService.getTaximeter().getCurrentCost()));
                        textCurrentSpeed.setText(df1.format(taximeterService.getTaximeter().getCurrentSpeed()));
                        textCurrentStatus.setText(taximeterService.getTaximeter().getCurrentStatus() != null ? taximeterService.getTaximeter().getCurrentStatus() + " Bandeira " + taximeterService.getTaximeter().getCurrentFlag() : "Aguardando localização...");
                    }
                });
                // Reschedules itself, so the refresh repeats every 5000 ms after each run until OK.
                handler.postDelayed(this, 5 * 1000);
            }
        }, 5 * 1000);
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void failOnStart(ConnectionResult result)
    {
    }

    @Override
    public void readyToStart()
    {
    }

    /**
     * Left empty: readings reach this dialog only through the five-second polling, not through
     * listener callbacks.
     */
    @Override
    public void onTaximeterUpdate(TaximeterJobData taximeterJobData)
    {
    }
}
