/*
 * Lets the driver pick an address. An AutoCompleteTextView shows Places predictions, and a tap
 * sends the prediction's full text to the Geocoder. The lookup runs as a queued background task
 * behind a progress dialog, and the first match becomes the result before the screen closes. A
 * failed or empty lookup shows a toast and keeps the screen open for another choice.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.adapter.CustomPlaceAutocompleteAdapter;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.util.taskexecutor.ProgressDialogTask;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;

import com.google.android.gms.location.places.AutocompletePrediction;

import java.util.List;
import java.util.Locale;

/**
 * Address search: the typed text is completed by the Places autocomplete, and the chosen place is
 * resolved by the Geocoder into the Address returned under EXTRA_OUT_ADDRESS.
 */
public class AddressSearchActivity extends MessageAwareActivity {

    private static final String TAG = AddressSearchActivity.class.getSimpleName();

    public static final String EXTRA_OUT_ADDRESS = "EXTRA_OUT_ADDRESS";

    private CustomPlaceAutocompleteAdapter adapter;

    @Override
    protected boolean keepScreenOn() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_search_activity);

        AutoCompleteTextView addressAutoCompleteTextView = findViewById(R.id.addressAutoCompleteTextView);
        adapter = new CustomPlaceAutocompleteAdapter(this, null, null, null);
        addressAutoCompleteTextView.setAdapter(adapter);
        addressAutoCompleteTextView.setOnItemClickListener((parent, view, position, id) -> {
            AutocompletePrediction prediction = adapter.getItem(position);
            // A tap that yields no prediction does nothing.
            if (prediction != null) {
                // Passing null as the style gives the text without styling spans before it becomes
                // a String.
                findAddressAndFinish(prediction.getFullText(null).toString());
            }
        });
    }

    private void findAddressAndFinish(String locationName) {
        // Uses a Brazilian Portuguese locale, so the returned addresses come in that language.
        Geocoder geocoder = new Geocoder(this, new Locale("pt", "BR"));
        // Passes the HTTP total timeout from Preferences to TaskExecutor along with the task.
        TaskExecutor.getInstance().queue(new ProgressDialogTask<Address>(this) {
            @Override
            public Address doInBackgroundOverride() {
                try {
                    List<Address> addresses = geocoder.getFromLocationName(locationName, 1);
                    // Only the best match is asked for; both a null and an empty list give null.
                    return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
                } catch (Exception e) {
                    // I/O or service failures also end as null, which finishWithAddress reports as
                    // not found.
                    Log.e(TAG, "erro ao obter endereço", e);
                    return null;
                }
            }

            @Override
            public void onCompleteOverride(Address address) {
                finishWithAddress(address);
            }
        }, Preferences.getInstance().getHttpTotalTimeout());
    }

    private void finishWithAddress(Address address) {
        if (address == null) {
            // The screen stays open, so the driver can pick another suggestion.
            Toast.makeText(this, "Endereço não encontrado.", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent data = new Intent();
        // Address is Parcelable, so it travels whole in the result Intent.
        data.putExtra(EXTRA_OUT_ADDRESS, address);
        setResult(RESULT_OK, data);
        finish();
    }
}
