/*
 * A Gson deserializer that rebuilds an android.location.Location field by field from a JSON
 * object.
 */
package br.com.raldazo.taxifonedriver.util;

import android.location.Location;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads the JSON written by LocationJsonSerializer.
 */
public class LocationJsonDeserializer implements JsonDeserializer<Location> {

    @Override
    public Location deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = json.getAsJsonObject();

        // A missing or JSON-null provider builds the Location with a null provider.
        String provider = object.has("provider") && !object.get("provider").isJsonNull() ? object.get("provider").getAsString() : null;
        Location location = new Location(provider);
        // Latitude and longitude are required: when either key is absent, get returns null and the
        // getAsDouble call throws NullPointerException.
        location.setLatitude(object.get("latitude").getAsDouble());
        location.setLongitude(object.get("longitude").getAsDouble());
        if (object.has("time")) {
            // Optional fields are set only when present. Setting one also sets its has-flag, such
            // as hasAccuracy, so a field the serializer left out stays unset instead of reading as
            // 0.
            location.setTime(object.get("time").getAsLong());
        }
        if (object.has("accuracy")) {
            location.setAccuracy(object.get("accuracy").getAsFloat());
        }
        if (object.has("speed")) {
            location.setSpeed(object.get("speed").getAsFloat());
        }
        if (object.has("bearing")) {
            location.setBearing(object.get("bearing").getAsFloat());
        }
        if (object.has("altitude")) {
            location.setAltitude(object.get("altitude").getAsDouble());
        }
        return location;
    }
}
