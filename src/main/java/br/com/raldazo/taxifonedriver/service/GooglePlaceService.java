/*
 * Queries the Places Autocomplete web service over HTTP for places in Brazil, in Portuguese, and
 * turns each JSON prediction into an AutocompletePrediction. autocompleteSearch picks the static
 * currentApiKey, or the first key of the list, and calls doAutocompleteSearch. It then maps the
 * "predictions" array item by item. doAutocompleteSearch retries HTTP failures with the same key
 * and, on a bad API status, moves to the second key through backupKey. currentApiKey is static, so
 * the key that last got an HTTP success is shared by every instance and carries over to later
 * searches.
 */
package br.com.raldazo.taxifonedriver.service;

import android.text.style.CharacterStyle;
import android.util.Log;

import br.com.raldazo.taxifonedriver.util.StringUtil;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlaceService {

    /**
     * Retry ceiling for HTTP failures: nroTentativa runs 0 to 3, so one key gets up to four
     * requests before the search gives null.
     */
    private static final int MAX_TRIES = 3;
    private static final String TAG = GooglePlaceService.class.getName();

    public static String GOOGLE_PLACES_API_KEY = "YOUR_GOOGLE_PLACES_API_KEY";
    private static final String PLACE_AUTOCOMPLETE_URL = "https://maps.googleapis.com/maps/api/place/autocomplete/";

    /**
     * Shared by all instances. It stays null until the first search, then holds the key that last
     * got an HTTP 200 response.
     */
    private static String currentApiKey;

    /**
     * Ordered keys: index 0 is the default key and index 1 the only backup doAutocompleteSearch
     * switches to. The list must be non-empty before the first search.
     */
    private final List<String> apiKeyList;

    public GooglePlaceService(List<String> apiKeyList) {
        this.apiKeyList = apiKeyList;
    }

    /**
     * Returns an empty list for a query StringUtil.isNullOrEmpty rejects, or when the request
     * gives null. Otherwise it returns one prediction per item of the response's "predictions"
     * array; ZERO_RESULTS also ends as an empty list.
     */
    public ArrayList<AutocompletePrediction> autocompleteSearch(String placeQuery, LatLng biasLatLng, Integer biasRadiusMeters) {
        if (StringUtil.isNullOrEmpty(placeQuery)) {
            return new ArrayList<>();
        }

        // The first key is used only while no search has set currentApiKey. After a switch to the
        // backup, every later search starts from the backup.
        if (currentApiKey == null) {
            currentApiKey = apiKeyList.get(0);
        }

        JSONObject jsonObject = doAutocompleteSearch(placeQuery, biasLatLng, biasRadiusMeters, currentApiKey, 0);
        if (jsonObject == null) {
            return new ArrayList<>();
        }

        ArrayList<AutocompletePrediction> predictions = new ArrayList<>();
        // A malformed item stops the loop and is logged; predictions parsed before it are still
        // returned.
        try {
            JSONArray jsonArray = (JSONArray) jsonObject.get("predictions");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
                AutocompletePrediction prediction = createAutocompletePredictionFromJsonArray(jsonObjectItem);
                predictions.add(prediction);
            }

        } catch (Exception e) {
            Log.e(TAG, "erro inesperado", e);
        }

        return predictions;
    }

    /**
     * A missing place_id, description, structured_formatting or main_text throws JSONException,
     * which autocompleteSearch catches.
     */
    private AutocompletePrediction createAutocompletePredictionFromJsonArray(JSONObject jsonObjectItem) throws JSONException {
        CustomAutocompletePrediction prediction = new CustomAutocompletePrediction();
        prediction.setPlaceId(jsonObjectItem.getString("place_id"));
        prediction.setFullText(jsonObjectItem.getString("description"));

        JSONObject jsonObject = jsonObjectItem.getJSONObject("structured_formatting");
        prediction.setPrimaryText(jsonObject.getString("main_text"));
        // "secondary_text" is optional and left empty when absent; getString would throw and
        // drop this prediction and every item after it.
        prediction.setSecondaryText(jsonObject.optString("secondary_text"));

        return prediction;
    }

    private JSONObject doAutocompleteSearch(String placeQuery, LatLng biasLatLng, Integer biasRadiusMeters, String googleApiKey,
                                            int nroTentativa) {
        // The base URL comes from the placesAutocompleteUrlPref preference, falling back to
        // PLACE_AUTOCOMPLETE_URL. It must end with a slash, since "json" is appended directly. The
        // query is URL-encoded.
        String url = String.format(Locale.ENGLISH, "%sjson?key=%s&language=pt&components=country:br&input=%s", Preferences.getInstance().getString("placesAutocompleteUrlPref", PLACE_AUTOCOMPLETE_URL),
                googleApiKey, StringUtil.urlEncode(placeQuery));

        // Locale.ENGLISH keeps a dot as decimal separator, and %f prints six decimals, so (-23.5,
        // -46.6) becomes &location=-23.500000,-46.600000.
        if (biasLatLng != null) {
            url += String.format(Locale.ENGLISH, "&location=%f,%f", biasLatLng.latitude, biasLatLng.longitude);
        }

        if (biasRadiusMeters != null) {
            url += String.format(Locale.ENGLISH, "&radius=%d", biasRadiusMeters);
        }

        Log.d(TAG, "realizando pesquisa autocomplete; url: " + url);

        try {
            HttpRequest httpRequest = HttpRequest.get(url);
            if (httpRequest.ok()) {
                // Set before the status check, so backupKey compares against the key just used. If
                // key0 gets a bad status, key1 differs from it and is tried. If key1 also fails,
                // backupKey sees it equals currentApiKey and returns null, which ends the
                // recursion.
                GooglePlaceService.currentApiKey = googleApiKey;

                JSONObject jsonObject = new JSONObject(httpRequest.body());
                if (jsonObject.getString("status").equals("OK") || jsonObject.getString("status").equals("ZERO_RESULTS")) {
                    GooglePlaceService.currentApiKey = googleApiKey;
                    return jsonObject;
                } else {
                    // Any status other than OK or ZERO_RESULTS switches to the second key without
                    // counting a try.
                    String backupKey = backupKey();
                    if (backupKey != null) {
                        return doAutocompleteSearch(placeQuery, biasLatLng, biasRadiusMeters, backupKey, nroTentativa);
                    } else {
                        return null;
                    }
                }

            } else {
                // A non-200 response keeps the same key and counts a try; after the fourth failed
                // request control falls through to return null.
                if (nroTentativa < MAX_TRIES) {
                    return doAutocompleteSearch(placeQuery, biasLatLng, biasRadiusMeters, googleApiKey, nroTentativa + 1);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "erro inesperado", e);
        }

        return null;
    }

    private JSONObject doAutocompleteSearchRotatingKey(String placeQuery, LatLng biasLatLng, Integer biasRadius, String googleApiKey,
                                                       List<String> apiKeyList) {
        String url = String.format(Locale.ENGLISH, "%sjson?key=%s&language=pt&components=country:br&input=%s", Preferences.getInstance().getString("placesAutocompleteUrlPref", PLACE_AUTOCOMPLETE_URL),
                googleApiKey, StringUtil.urlEncode(placeQuery));

        if (biasLatLng != null) {
            url += String.format(Locale.ENGLISH, "&location=%f,%f", biasLatLng.latitude, biasLatLng.longitude);
        }

        if (biasRadius != null) {
            url += String.format(Locale.ENGLISH, "&radius=%d", biasRadius);
        }

        Log.d(TAG, "realizando pesquisa autocomplete; url: " + url);

        try {
            HttpRequest httpRequest = HttpRequest.get(url);
            if (httpRequest.ok()) {
                JSONObject jsonObject = new JSONObject(httpRequest.body());
                if (jsonObject.getString("status").equals("OK")) {
                    GooglePlaceService.currentApiKey = googleApiKey;
                    return jsonObject;
                } else {
                    String newApiKey = nextKeyRotating(googleApiKey, apiKeyList);
                    if (newApiKey != null) {
                        return doAutocompleteSearchRotatingKey(placeQuery, biasLatLng, biasRadius, newApiKey, apiKeyList);
                    } else {
                        return null;
                    }
                }

            } else {
                String newApiKey = nextKeyRotating(googleApiKey, apiKeyList);
                if (newApiKey != null) {
                    return doAutocompleteSearchRotatingKey(placeQuery, biasLatLng, biasRadius, newApiKey, apiKeyList);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "erro inesperado", e);
        }

        return null;
    }

    /**
     * Returns the key after currentKey in list order, null when currentKey is last, and the first
     * key when currentKey is not in the list. With [a, b, c], a gives b, c gives null and x gives
     * a.
     */
    private String nextKeyRotating(String currentKey, List<String> apiKeys) {
        if (apiKeys.indexOf(currentKey) != -1) {
            String newToken = null;
            if (apiKeys.indexOf(currentKey) < apiKeys.size() - 1) {
                newToken = apiKeys.get(apiKeys.indexOf(currentKey) + 1);
            }

            return newToken;
        }

        return apiKeys.get(0);
    }

    /**
     * Only the second list entry serves as a backup, and only while it differs from currentApiKey;
     * a one-key list gives null.
     */
    private String backupKey() {
        String backupKey = null;
        if (apiKeyList.size() > 1) {
            backupKey = apiKeyList.get(1);
        }
        // só retonar o backup se for diferente do atual
        if (backupKey != null && !backupKey.equals(currentApiKey)) {
            return backupKey;
        }

        return null;
    }

    /**
     * Returns the list rotated so apiKey comes first, keeping the cyclic order. The input is
     * returned as is for one key, for an absent key, or when apiKey is already first.
     */
    private List<String> queueApiKeys(List<String> apiKeyList, String apiKey) {
        if (apiKeyList.size() == 1 || !apiKeyList.contains(apiKey)) {
            return apiKeyList;
        }

        String[] arrOrdenado = new String[apiKeyList.size()];
        int indexInicial = apiKeyList.indexOf(apiKey);
        if (indexInicial == 0) {
            return apiKeyList;
        }

        // Example: [a, b, c, d] with apiKey c gives indexInicial 2 and rotationAmount 2. So a and
        // b move to slots 2 and 3, and c and d to slots 0 and 1, giving [c, d, a, b].
        int rotationAmount = apiKeyList.size() - indexInicial;

        // rotaciona a lista para que apiKey fique na primeira posição
        for (int i = 0; i < apiKeyList.size(); i++) {
            if (i < indexInicial) {
                arrOrdenado[i + rotationAmount] = apiKeyList.get(i);
            } else {
                arrOrdenado[i - indexInicial] = apiKeyList.get(i);
            }
        }

        apiKeyList = Arrays.asList(arrOrdenado);
        return apiKeyList;
    }

    /**
     * Reads the shared key without storing anything. Before any search it falls back to the first
     * entry of the list passed in, which must then be non-empty.
     */
    public static String getCurrentApiKey(List<String> apiKeyList) {
        if (currentApiKey == null) {
            return apiKeyList.get(0);
        }

        return currentApiKey;
    }

    /**
     * Plain holder filled from the JSON. The CharacterStyle arguments are ignored, so no match
     * highlighting is applied. Place types are always a new empty list, and freeze returns the
     * same object.
     */
    class CustomAutocompletePrediction implements AutocompletePrediction {
        private CharSequence fullText;
        private CharSequence primaryText;
        private CharSequence secondaryText;
        private String placeId;

        @Override
        public CharSequence getFullText(CharacterStyle characterStyle) {
            return fullText;
        }

        public void setFullText(CharSequence fullText) {
            this.fullText = fullText;
        }

        @Override
        public CharSequence getPrimaryText(CharacterStyle characterStyle) {
            return primaryText;
        }

        public void setPrimaryText(CharSequence primaryText) {
            this.primaryText = primaryText;
        }

        @Override
        public CharSequence getSecondaryText(CharacterStyle characterStyle) {
            return secondaryText;
        }

        public void setSecondaryText(CharSequence secondaryText) {
            this.secondaryText = secondaryText;
        }

        @Override
        public String getPlaceId() {
            return placeId;
        }

        public void setPlaceId(String placeId) {
            this.placeId = placeId;
        }

        @Override
        public List<Integer> getPlaceTypes() {
            return new ArrayList<Integer>();
        }

        @Override
        public AutocompletePrediction freeze() {
            return this;
        }

        @Override
        public boolean isDataValid() {
            return true;
        }
    }

}
