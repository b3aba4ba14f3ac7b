package br.com.raldazo.taxifonedriver.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filterable;

import com.google.android.gms.location.places.AutocompletePrediction;

public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {

    public PlaceAutocompleteAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }
}
