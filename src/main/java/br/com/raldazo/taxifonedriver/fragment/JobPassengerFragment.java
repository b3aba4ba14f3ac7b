/*
 * Shows one passenger of a job. newInstance stores only the qru and passenger id in the arguments,
 * and onCreateView binds the views and calls showPassenger. showPassenger reloads the passenger
 * row and fills the name, addresses and embark and disembark times. The owning screen can call
 * showPassenger again with a newer Job to refresh the page. The job supplies the status and the
 * destination rule, while the passenger comes from storage. Calls made before the views exist are
 * ignored.
 */
package br.com.raldazo.taxifonedriver.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.entity.Job;
import br.com.raldazo.taxifonedriver.entity.JobPassenger;
import br.com.raldazo.taxifonedriver.util.StringUtil;

import java.text.SimpleDateFormat;

/**
 * One passenger page of the job screen. The passenger is kept as qru and passengerId and read
 * again from storage on each show, so embark and disembark times are current.
 */
public class JobPassengerFragment extends Fragment {

    /**
     * Only these two keys are kept in the arguments. They survive re-creation of the fragment, and
     * the passenger itself is always read again from storage.
     */
    private static final String ARG_QRU = "ARG_QRU";
    private static final String ARG_PASSENGER_ID = "ARG_PASSENGER_ID";

    private TextView nameTextView;
    private TextView originTextView;
    private LinearLayout referenceLayout;
    private TextView referenceTextView;
    private LinearLayout destinationLayout;
    private TextView destinationTextView;
    private TextView embarkedAtTextView;
    private TextView disembarkedAtTextView;

    /**
     * The passenger must be non-null; its qru and passenger id become the lookup keys.
     */
    public static JobPassengerFragment newInstance(JobPassenger jobPassenger) {
        Bundle args = new Bundle();
        args.putString(ARG_QRU, jobPassenger.getQru());
        args.putString(ARG_PASSENGER_ID, jobPassenger.getPassengerId());
        JobPassengerFragment fragment = new JobPassengerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.job_passenger_fragment, container, false);
        nameTextView = view.findViewById(R.id.passengerNameTextView);
        originTextView = view.findViewById(R.id.passengerOriginTextView);
        referenceLayout = view.findViewById(R.id.passengerReferenceLayout);
        referenceTextView = view.findViewById(R.id.passengerReferenceTextView);
        destinationLayout = view.findViewById(R.id.passengerDestinationLayout);
        destinationTextView = view.findViewById(R.id.passengerDestinationTextView);
        embarkedAtTextView = view.findViewById(R.id.passengerEmbarkedAtTextView);
        disembarkedAtTextView = view.findViewById(R.id.passengerDisembarkedAtTextView);
        // If Job.findByQru returns null, showPassenger returns at once and the views stay as
        // inflated.
        showPassenger(Job.findByQru(getArguments().getString(ARG_QRU)));
        return view;
    }

    public void showPassenger(Job job) {
        // nameTextView is null until onCreateView has run, so a refresh that arrives earlier does
        // nothing.
        if (nameTextView == null || job == null) {
            return;
        }
        JobPassenger passenger = JobPassenger.findByQruAndPassengerId(getArguments().getString(ARG_QRU), getArguments().getString(ARG_PASSENGER_ID));
        if (passenger == null) {
            return;
        }
        nameTextView.setText(StringUtil.notEmptyOrElse(passenger.getName(), ""));
        originTextView.setText(StringUtil.notEmptyOrElse(passenger.getAddressOrigin(), ""));
        referenceTextView.setText(StringUtil.notEmptyOrElse(passenger.getAddressOriginReference(), ""));
        // The reference row is hidden when its text is null or empty. The destination row below
        // also needs showDestination to allow it.
        referenceLayout.setVisibility(StringUtil.isNullOrEmpty(passenger.getAddressOriginReference()) ? View.GONE : View.VISIBLE);
        destinationTextView.setText(StringUtil.notEmptyOrElse(passenger.getAddressDestination(), ""));
        destinationLayout.setVisibility(!StringUtil.isNullOrEmpty(passenger.getAddressDestination()) && showDestination(job) ? View.VISIBLE : View.GONE);
        // A new formatter is built on each call and uses the device's default time zone. For
        // example, an embark at 9:05 on 3 March reads Embarque: 03/03 09:05.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM HH:mm");
        embarkedAtTextView.setText(passenger.getEmbarkedAt() == null ? "" : "Embarque: " + sdf.format(passenger.getEmbarkedAt()));
        embarkedAtTextView.setVisibility(passenger.getEmbarkedAt() == null ? View.GONE : View.VISIBLE);
        disembarkedAtTextView.setText(passenger.getDisembarkedAt() == null ? "" : "Desembarque: " + sdf.format(passenger.getDisembarkedAt()));
        disembarkedAtTextView.setVisibility(passenger.getDisembarkedAt() == null ? View.GONE : View.VISIBLE);
    }

    /**
     * The job screen's rule: "Aceita" needs "AfterReceive", "Previsao" and "No Local" also
     * accept "AfterPrev", "Iniciada" also "AfterStart"; other statuses show it.
     */
    private boolean showDestination(Job job) {
        // For example, status Previsao with AfterPrev shows the destination, while Aceita with
        // AfterPrev hides it. A null showDestination hides it in the four listed statuses and
        // shows it in any other status.
        String status = job.getStatus();
        String showDestination = job.getShowDestination();
        boolean afterReceive = "AfterReceive".equals(showDestination);
        boolean afterPrev = "AfterPrev".equals(showDestination);
        if ("Aceita".equals(status)) {
            return afterReceive;
        } else if ("Previsao".equals(status) || "No Local".equals(status)) {
            return afterReceive || afterPrev;
        } else if ("Iniciada".equals(status)) {
            return afterReceive || afterPrev || "AfterStart".equals(showDestination);
        }
        return true;
    }
}
