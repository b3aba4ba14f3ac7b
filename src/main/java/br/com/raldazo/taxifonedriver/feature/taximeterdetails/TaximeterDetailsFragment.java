/*
 * Passive view for the taximeter details screen. It inflates the layout, caches its text views and
 * layouts, and exposes setters the presenter calls to fill the start cost, stopped time, per-flag
 * distances, gross cost, discount and total. The presenter is injected through setPresenter by the
 * presenter's constructor and started in onStart, so it must be set before the fragment starts.
 * The theme chooses the total label's color, and the back button finishes the host activity.
 */
package br.com.raldazo.taxifonedriver.feature.taximeterdetails;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.service.AppThemeService;

import com.google.common.base.Preconditions;

public class TaximeterDetailsFragment extends Fragment implements TaximeterDetailsContract.View {
    private TextView costOnStartTextView;
    private TextView totalStoppedTimeTextView;
    private TextView totalDistanceFlag1TextView;
    private TextView totalDistanceFlag2TextView;
    private LinearLayout grossCostLayout;
    private TextView grossCostTextView;
    private LinearLayout discountLayout;
    private TextView discountTextView;
    private TextView totalCostLabelTextView;
    private TextView totalCostTextView;
    private TaximeterDetailsContract.Presenter presenter;

    /**
     * Takes no arguments, so no Bundle is attached.
     */
    public static TaximeterDetailsFragment newInstance() {
        return new TaximeterDetailsFragment();
    }

    public TaximeterDetailsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.taximeter_details_fragment, container, false);
        // These references exist only after onCreateView. Every setter below relies on them, which
        // holds for calls from presenter.start because onStart follows view creation.
        costOnStartTextView = view.findViewById(R.id.costOnStartTextView);
        totalStoppedTimeTextView = view.findViewById(R.id.totalStoppedTimeTextView);
        totalDistanceFlag1TextView = view.findViewById(R.id.totalDistanceFlag1TextView);
        totalDistanceFlag2TextView = view.findViewById(R.id.totalDistanceFlag2TextView);
        grossCostLayout = view.findViewById(R.id.grossCostLayout);
        grossCostTextView = view.findViewById(R.id.grossCostTextView);
        discountLayout = view.findViewById(R.id.discountLayout);
        discountTextView = view.findViewById(R.id.discountTextView);
        totalCostLabelTextView = view.findViewById(R.id.totalCostLabelTextView);
        totalCostTextView = view.findViewById(R.id.totalCostTextView);

        View backButton = view.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole host activity, matching the Up action there.
                TaximeterDetailsFragment.this.getActivity().finish();
            }
        } );

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // colorPrimary for the light theme, otherwise colorWarningLight; the presenter picks the
        // total cost color the same way.
        int color;
        if(AppThemeService.isAppThemeLight(getActivity())) {
            color = getResources().getColor(R.color.colorPrimary);
        }
        else {
            color = getResources().getColor(R.color.colorWarningLight);
        }
        totalCostLabelTextView.setTextColor(color);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start loads the stored meter data and fills every field, so setPresenter must already
        // have run.
        presenter.start();
    }

    @Override
    public void setPresenter(TaximeterDetailsContract.Presenter presenter) {
        // A null presenter throws NullPointerException here rather than later in onStart.
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void costOnStartSetText(String text) {
        costOnStartTextView.setText(text);
    }

    @Override
    public void totalStoppedTimeSetText(String text) {
        totalStoppedTimeTextView.setText(text);
    }

    @Override
    public void totalDistanceFlag1SetText(String text) {
        totalDistanceFlag1TextView.setText(text);
    }

    @Override
    public void totalDistanceFlag2SetText(String text) {
        totalDistanceFlag2TextView.setText(text);
    }

    @Override
    public void grossCostShow(String text, Boolean show) {
        showField(grossCostLayout, grossCostTextView, text, show);
    }

    @Override
    public void discountShow(String text, Boolean show) {
        showField(discountLayout, discountTextView, text, show);
    }

    /**
     * A null text leaves the current text as it is, and a null show leaves visibility as it is, so
     * callers can change one without the other. For example, discountShow(null, false) hides the
     * row and keeps its text.
     */
    private void showField(LinearLayout layout, TextView textView, String text, Boolean show) {
        if(text != null) {
            textView.setText(text);
        }
        if(show != null) {
            layout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * color must be a resolved color int, not a resource id.
     */
    @Override
    public void totalCostShow(String text, int color) {
        totalCostTextView.setText(text);
        totalCostTextView.setTextColor(color);
    }
}
