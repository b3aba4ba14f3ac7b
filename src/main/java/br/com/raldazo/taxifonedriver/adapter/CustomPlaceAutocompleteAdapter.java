package br.com.raldazo.taxifonedriver.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.service.GooglePlaceService;

import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Replaces the parent's results with predictions from GooglePlaceService, searched around latLng
 * within radiusInMeters and restricted by the given filter.
 */
public class CustomPlaceAutocompleteAdapter extends PlaceAutocompleteAdapter {

    private static final String TAG = CustomPlaceAutocompleteAdapter.class.getSimpleName();
    private static final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);
    /**
     * Current results returned by this adapter.
     */
    private ArrayList<AutocompletePrediction> mResultList;
    Context mContext;
    Activity mActivity;
    private AutocompleteFilter mPlaceFilter;
    private LatLng latLng;
    private Integer radiusInMeters;

    /**
     * Constructor
     *
     * @param activity The Activity to which this adapter will be bound.
     * @param latLng The CenterLat
     * @param radiusInMetres The distance From the Lat and lngs
     * @param filter The type rules used to restrict the results
     */
    public CustomPlaceAutocompleteAdapter(Activity activity, LatLng latLng, Integer radiusInMetres, AutocompleteFilter filter) {
        super(activity, R.layout.place_list_item, R.id.text1);
        mContext = activity.getApplicationContext();
        mActivity = activity;
        this.latLng = latLng;
        this.radiusInMeters = radiusInMetres;
        this.mPlaceFilter = filter;
        // Starts empty so getCount() returns 0 before the first query completes.
        mResultList = new ArrayList<AutocompletePrediction>();
    }

    /**
     * Returns the number of results received in the last autocomplete query.
     */
    @Override
    public int getCount() {
        return mResultList.size();
    }

    /**
     * Returns an item from the last autocomplete query.
     */
    @Override
    public AutocompletePrediction getItem(int position) {
        // Returns null for any position past the end of the current results.
        return mResultList != null && position < mResultList.size() ? mResultList.get(position) : null;
    }

    /**
     * Returns the view for a specific item in the list.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent inflates place_list_item and binds text1, so that layout must also contain
        // text2.
        View row = super.getView(position, convertView, parent);

        AutocompletePrediction item = getItem(position);

        TextView textView1 = row.findViewById(R.id.text1);
        TextView textView2 = row.findViewById(R.id.text2);

        textView1.setText(item.getPrimaryText(STYLE_BOLD));
        textView2.setText(item.getSecondaryText(STYLE_BOLD));

        return row;
    }



    /**
     * Returns the filter for the current set of autocomplete results.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Filter runs performFiltering on a background thread, so the blocking place
                // search does not run on the UI thread.
                FilterResults results = new FilterResults();
                ArrayList<AutocompletePrediction> filterData = new ArrayList<AutocompletePrediction>();

                // Skip the autocomplete query if no constraints are given.
                if (constraint != null) {
                    // Query the autocomplete API for the (constraint) search string.
                    filterData = getAutocomplete(constraint);
                }
                results.values = filterData;

                // getAutocomplete may return null; the count then falls back to 0.
                if (filterData != null) {
                    results.count = filterData.size();
                } else {
                    results.count = 0;
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // publishResults runs on the UI thread. An empty result keeps the previous list in
                // mResultList and only invalidates the view.
                if (results != null && results.count > 0) {
                    // The API returned at least one result, update the data.
                    mResultList = (ArrayList<AutocompletePrediction>) results.values;
                    notifyDataSetChanged();
                } else {
                    // The API did not return any results, invalidate the data set.
                    notifyDataSetInvalidated();
                }
            }

            // uma predição selecionada é convertida em texto vazio
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                if (resultValue instanceof AutocompletePrediction) {
                    return "";
                } else {
                    return super.convertResultToString(resultValue);
                }
            }
        };
    }

    /**
     * Builds a new service with a one-key token list on every query, searching around the centre
     * and radius given to the constructor.
     */
    private ArrayList<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
        List<String> apiTokens = Arrays.asList(new String[]{GooglePlaceService.GOOGLE_PLACES_API_KEY});
        GooglePlaceService googlePlaceService = new GooglePlaceService(apiTokens);
        return googlePlaceService.autocompleteSearch(constraint.toString(), latLng, radiusInMeters);
    }
}
