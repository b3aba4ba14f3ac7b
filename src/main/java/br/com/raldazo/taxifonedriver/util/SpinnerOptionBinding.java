package br.com.raldazo.taxifonedriver.util;

import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import androidx.databinding.BindingAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Binding adapters for spinners whose items are the bound objects themselves (shown through
 * toString), so getSelectedItem returns the object.
 */
public class SpinnerOptionBinding {

    /**
     * Replaces the spinner's items with a copy of list; null gives an empty spinner.
     */
    @BindingAdapter("spinnerOptionList")
    public static void setspinnerOptionList(Spinner spinner, List<?> list) {
        List<Object> items = new ArrayList<>();
        if (list != null) {
            items.addAll(list);
        }
        ArrayAdapter<Object> adapter = new ArrayAdapter<>(spinner.getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Selects option when the spinner's items hold it; otherwise the selection stays.
     */
    @BindingAdapter("spinnerOption")
    public static void setspinnerOption(Spinner spinner, Object option) {
        SpinnerAdapter adapter = spinner.getAdapter();
        if (option == null || !(adapter instanceof ArrayAdapter)) {
            return;
        }
        @SuppressWarnings("unchecked")
        int position = ((ArrayAdapter<Object>) adapter).getPosition(option);
        if (position >= 0 && position != spinner.getSelectedItemPosition()) {
            spinner.setSelection(position);
        }
    }
}
