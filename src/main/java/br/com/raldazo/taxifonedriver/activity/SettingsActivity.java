/*
 * Shows the app's preference screen in a fragment and reacts to changes in two of its preferences.
 * onCreate fills empty preferences with defaults and registers the activity as a listener on the
 * default shared preferences. onDestroy unregisters that listener and releases any sound player. A
 * change to the job sound key plays the newly chosen sound, and a change to the font size key
 * closes this screen and starts settings again through an Intent from HomeActivity. The fragment
 * loads the XML preferences and adds a navigation app choice only when both checked navigation
 * apps are installed.
 */
package br.com.raldazo.taxifonedriver.activity;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import br.com.raldazo.taxifonedriver.R;
import br.com.raldazo.taxifonedriver.service.Preferences;
import br.com.raldazo.taxifonedriver.util.DeviceUtil;

public class SettingsActivity extends MessageAwareActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Holds the player for the last sound preview. playSound replaces it and onDestroy releases
     * it.
     */
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs before the fragment is attached in onPostCreate, so the list opens showing default
        // values instead of empty ones.
        Preferences.getInstance(this).setEmptyValuesToDefaults(this);

        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Replacing the window's root content puts the preference list on screen. No
        // setContentView is called for this activity.
        getFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new TaxifonePreferenceFragment())
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        PreferenceManager
                .getDefaultSharedPreferences(SettingsActivity.this)
                .unregisterOnSharedPreferenceChangeListener(SettingsActivity.this);

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only these two keys are acted on here; changes to any other preference are ignored by
        // this listener.
        if (key.equals("jobSoundPref")) {
            playSound(Preferences.getInstance(SettingsActivity.this).getJobSoundResId());
        } else if (key.equals("fontSizePref")) {
            // The current screen is finished and a new settings screen is started, so the whole
            // screen is built again after a font size change.
            finish();
            startActivity(HomeActivity.showSettingsIntent(this));
        }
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

    private void playSound(int soundResId) {
        // A sound that is still playing is stopped and its player released before a new one is
        // created, so only one preview plays at a time.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        mediaPlayer = MediaPlayer.create(this, soundResId);
        mediaPlayer.start();
    }

    public static class TaxifonePreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.preferences);

            PreferenceScreen preferenceScreen = getPreferenceScreen();

            boolean googleMapsInstalled = DeviceUtil.isGoogleMapsInstalled(preferenceScreen.getContext());
            boolean wazeInstalled = DeviceUtil.isWazeInstalled(preferenceScreen.getContext());

            // If only one of the apps is installed, or neither, no choice is added. The
            // navigationAppPref key then keeps whatever value it already holds.
            if (googleMapsInstalled && wazeInstalled) {
                ListPreference listPreference = new ListPreference(preferenceScreen.getContext());
                listPreference.setTitle("App de Navegação");
                listPreference.setDialogTitle("App de Navegação");
                listPreference.setSummary("Selecione o app usado para navegação");
                listPreference.setKey("navigationAppPref");
                // The default is the first app's value. The two arrays below pair each label with
                // its value by position.
                listPreference.setDefaultValue(getString(R.string.navigation_app_google_maps_value));

                CharSequence[] entries = new String[]{
                        getString(R.string.navigation_app_google_maps_label),
                        getString(R.string.navigation_app_waze_label)
                };
                CharSequence[] entryValues = new String[]{
                        getString(R.string.navigation_app_google_maps_value),
                        getString(R.string.navigation_app_waze_value)
                };

                listPreference.setEntries(entries);
                listPreference.setEntryValues(entryValues);

                preferenceScreen.addPreference(listPreference);
            }
        }
    }
}
