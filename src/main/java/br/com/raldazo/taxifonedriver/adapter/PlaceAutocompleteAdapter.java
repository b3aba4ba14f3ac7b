package br.com.raldazo.taxifonedriver.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filterable;

import com.google.android.gms.location.places.AutocompletePrediction;

/**
 * Base of the place autocomplete adapters: rows inflated from the given layout, with the
 * prediction's text in the given TextView; subclasses supply the results and the filter.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {

    public PlaceAutocompleteAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }
}
