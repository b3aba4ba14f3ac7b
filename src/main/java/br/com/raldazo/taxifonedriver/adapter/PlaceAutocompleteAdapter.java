package br.com.raldazo.taxifonedriver.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.google.android.gms.location.places.AutocompletePrediction;

/**
 * Base of CustomPlaceAutocompleteAdapter: rows inflated from the given layout, with the
 * prediction's text in the given TextView; the subclass supplies the results and the filter.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> {

    public PlaceAutocompleteAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }
}
