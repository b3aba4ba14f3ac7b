/*
 * Builds an editable form from the profile items kept in Preferences and posts the edited values
 * to the remote service. showProfileItems inflates one row per item according to its type string
 * and records each item with its input view in profileSetsByName, keyed by item name. save later
 * walks that map, reads each view back into a string, and sends the collected map in a
 * ProfileMessage on a queued task that shows a progress dialog. The map is the only state the two
 * methods share, so save relies on showProfileItems having run in onCreate. A success result
 * closes the screen with a toast; a failure keeps it open and shows the error message.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputFilter;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.message.ProfileMessage;
import br.com.raldazo.taxifonedriver.service.MessageBuilder;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.service.RemoteService;
import br.com.raldazo.taxifonedriver.service.RemoteServiceResponse;
import br.com.raldazo.taxifonedriver.util.taskexecutor.ProgressDialogTask;
import br.com.raldazo.taxifonedriver.util.taskexecutor.TaskExecutor;
import br.com.raldazo.taxifonedriver.valueobject.TypedPref;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class ProfileActivity extends MessageAwareActivity {
    private static final String TAG = ProfileActivity.class.getSimpleName();
    private LinearLayout itemsLayout;
    /**
     * Filled by showProfileItems and read by save and the date listener. Items with the same name
     * overwrite each other here, so only the last such row is sent. Items whose type matches none
     * of the handled strings get neither a row nor an entry.
     */
    private Map<String, ProfileSet> profileSetsByName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        itemsLayout = findViewById(R.id.itemsLayout);

        findViewById(R.id.cancelButton)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        findViewById(R.id.saveButton)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        save();
                    }
                });

        showProfileItems();
    }

    private void showProfileItems() {
        // A fresh map and an emptied layout let this method rebuild the form without keeping rows
        // or entries from an earlier run.
        profileSetsByName = new HashMap<>();

        itemsLayout.removeAllViews();

        // Each branch below picks a layout and input settings from the type string. Every type
        // except boolean and array reuses the plain text row, typed_pref_edittext.
        for (final TypedPref item : Preferences.getInstance(this).getProfileItems()) {
            if ("string".equals(item.getType())) {
                View view = getLayoutInflater().inflate(R.layout.typed_pref_edittext, null);

                TextView labelTextView = view.findViewById(R.id.labelTextView);
                EditText valueEditText = view.findViewById(R.id.valueEditText);

                labelTextView.setText(item.getName());
                valueEditText.setText(item.getValue());
                view.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

                itemsLayout.addView(view);

                profileSetsByName.put(item.getName(), new ProfileSet(item, valueEditText));
            } else if ("number".equals(item.getType())) {
                View view = getLayoutInflater().inflate(R.layout.typed_pref_edittext, null);

                TextView labelTextView = view.findViewById(R.id.labelTextView);
                EditText valueEditText = view.findViewById(R.id.valueEditText);

                // Only the input type differs from the string branch: the keyboard offered is
                // numeric.
                valueEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                labelTextView.setText(item.getName());
                valueEditText.setText(item.getValue());
                view.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

                itemsLayout.addView(view);

                profileSetsByName.put(item.getName(), new ProfileSet(item, valueEditText));
            } else if ("boolean".equals(item.getType())) {
                View view = getLayoutInflater().inflate(R.layout.typed_pref_switch, null);

                Switch valueSwitch = view.findViewById(R.id.valueSwitch);

                valueSwitch.setText(item.getName());
                // On is stored as "1"; any other value, null included, leaves the switch off. save
                // writes it back as "1" or "0".
                valueSwitch.setChecked("1".equals(item.getValue()));
                view.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

                itemsLayout.addView(view);

                profileSetsByName.put(item.getName(), new ProfileSet(item, valueSwitch));
            } else if ("array".equals(item.getType())) {
                View view = getLayoutInflater().inflate(R.layout.typed_pref_spinner, null);

                TextView labelTextView = view.findViewById(R.id.labelTextView);
                Spinner valueSpinner = view.findViewById(R.id.valueSpinner);

                labelTextView.setText(item.getName());

                // The spinner opens on the stored value, or on the first item when the value is
                // not among the items. Saving without touching it sends that item.
                ArrayAdapter<String> adapter =
                        new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, item.getItems().toArray(new String[0]));

                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                valueSpinner.setAdapter(adapter);
                if (adapter.getPosition(item.getValue()) >= 0) {
                    valueSpinner.setSelection(adapter.getPosition(item.getValue()));
                }
                view.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

                itemsLayout.addView(view);

                profileSetsByName.put(item.getName(), new ProfileSet(item, valueSpinner));
            } else if ("phone".equals(item.getType())) {
                View view = getLayoutInflater().inflate(R.layout.typed_pref_edittext, null);

                TextView labelTextView = view.findViewById(R.id.labelTextView);
                EditText valueEditText = view.findViewById(R.id.valueEditText);

                valueEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                // The watcher formats digits as the user types them. save strips every non-digit
                // afterwards, so only digits are sent; for example "(11) 98765-4321" is sent as
                // "11987654321".
                valueEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
                labelTextView.setText(item.getName());
                valueEditText.setText(item.getValue());
                view.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

                itemsLayout.addView(view);

                profileSetsByName.put(item.getName(), new ProfileSet(item, valueEditText));
            } else if ("date".equals(item.getType())) {
                View view = getLayoutInflater().inflate(R.layout.typed_pref_edittext, null);

                TextView labelTextView = view.findViewById(R.id.labelTextView);

                final EditText valueEditText = view.findViewById(R.id.valueEditText);
                // With no focus and no key listener the field can't be typed into, so its text
                // changes only through the date picker.
                valueEditText.setFocusable(false);
                valueEditText.setKeyListener(null);

                final DatePickerDialog.OnDateSetListener onDateSetListener =
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based
                                String date = String.format("%02d/%02d/%d", dayOfMonth, monthOfYear + 1, year);
                                // For example, picking day 5 of the third month of year Y arrives
                                // as monthOfYear 2 and becomes "05/03/Y".
                                valueEditText.setText(date);
                                // The chosen text is also written into the item itself. save still
                                // reads the field, which holds the same text.
                                profileSetsByName.get(item.getName()).typedPref.setValue(date);
                            }
                        };

                valueEditText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker always opens on today's date, not on the date already shown
                        // in the field.
                        new DatePickerDialog(ProfileActivity.this, onDateSetListener,
                                Calendar.getInstance().get(Calendar.YEAR),
                                Calendar.getInstance().get(Calendar.MONTH),
                                Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).show();
                    }
                });

                labelTextView.setText(item.getName());
                valueEditText.setText(item.getValue());
                view.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

                itemsLayout.addView(view);

                profileSetsByName.put(item.getName(), new ProfileSet(item, valueEditText));
            } else if ("cpf".equals(item.getType())) {
                View view = getLayoutInflater().inflate(R.layout.typed_pref_edittext, null);

                TextView labelTextView = view.findViewById(R.id.labelTextView);
                EditText valueEditText = view.findViewById(R.id.valueEditText);

                valueEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                // The length filter caps the text at 11 characters. TextView applies it to setText
                // too, so a longer stored value is cut as well.
                valueEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                labelTextView.setText(item.getName());
                valueEditText.setText(item.getValue());
                view.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

                itemsLayout.addView(view);

                profileSetsByName.put(item.getName(), new ProfileSet(item, valueEditText));
            }
        }

        // Keeps the soft keyboard hidden when the screen opens, even when the first row is a text
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    private void save() {
        // Entries are added in the HashMap's iteration order, which need not match the order in
        // which the rows were shown.
        final LinkedHashMap<String, String> profileItems = new LinkedHashMap<>();

        for (Map.Entry<String, ProfileSet> profileSetEntry : profileSetsByName.entrySet()) {
            final ProfileSet profileSet = profileSetEntry.getValue();

            String value = null;

            View valueView = profileSet.valueView;

            // The view's class, not the item type, decides how a value is read. So string, number,
            // phone, date and cpf values all come back as the raw EditText text.
            if (valueView instanceof EditText) {
                value = ((EditText) valueView).getText().toString();
            } else if (valueView instanceof Switch) {
                value = ((Switch) valueView).isChecked() ? "1" : "0";
            } else if (valueView instanceof Spinner) {
                // getSelectedItem returns null only when the spinner has no items, and that null
                // is then stored as the value.
                value = (String) ((Spinner) valueView).getSelectedItem();
            }

            // Only phone values are reduced to digits. The null check covers a view that matched
            // none of the branches above.
            if ("phone".equals(profileSet.typedPref.getType()) && value != null) {
                value = value.replaceAll("\\D", "");
            }

            profileItems.put(profileSet.typedPref.getName(), value);
        }

        // profileItems is built completely before the task is queued, so the background work sends
        // the values as they were when Save was pressed. The total HTTP timeout from Preferences
        // is passed to the executor along with the task.
        TaskExecutor
                .getInstance()
                .queue(new ProgressDialogTask<RemoteServiceResponse>(this, "Carregando...") {
                    @Override
                    public RemoteServiceResponse doInBackgroundOverride() {
                        // Runs in the background. It builds the profile message, puts the
                        // collected items in its body and returns the service's response to
                        // onCompleteOverride.
                        ProfileMessage message = new MessageBuilder(activity).createProfileMessage();
                        message.getBody().setItems(profileItems);
                        return RemoteService.postMessage(message, activity);
                    }

                    @Override
                    public void onCompleteOverride(RemoteServiceResponse result) {
                        // Runs after the post. Only a successful result closes the screen, so a
                        // failed save keeps the user's edits on screen for another try.
                        if (result.isSuccess()) {
                            Toast.makeText(activity, "Alteração de dados de perfil solicitada.", Toast.LENGTH_SHORT).show();
                            ProfileActivity.this.finish();
                        } else {
                            Toast.makeText(activity, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, Preferences.getInstance().getHttpTotalTimeout());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Pairs an item with the view that edits it. This lets save read each value back and still
     * know the item's name and type.
     */
    static class ProfileSet {
        public TypedPref typedPref;
        public View valueView;

        public ProfileSet(TypedPref typedPref, View valueView) {
            this.typedPref = typedPref;
            this.valueView = valueView;
        }
    }
}
