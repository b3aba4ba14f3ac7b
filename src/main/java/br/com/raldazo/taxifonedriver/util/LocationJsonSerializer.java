/*
 * A Gson serializer that turns an android.location.Location into one flat JSON object.
 */
package br.com.raldazo.taxifonedriver.util;

import android.location.Location;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Location as {provider, latitude, longitude, time, accuracy, speed, bearing, altitude}; the
 * optional values are written only when the fix has them. LocationJsonDeserializer reads it back.
 */
public class LocationJsonSerializer implements JsonSerializer<Location> {

    @Override
    public JsonElement serialize(Location location, Type type, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        // A null provider is written as JSON null, which the deserializer accepts.
        json.addProperty("provider", location.getProvider());
        json.addProperty("latitude", location.getLatitude());
        json.addProperty("longitude", location.getLongitude());
        // time is always written, as 0 when the fix never had one set.
        json.addProperty("time", location.getTime());
        // Checking hasAccuracy and the other has-flags keeps an unset value from being written as
        // 0 and then read back as a real measurement.
        if (location.hasAccuracy()) {
            json.addProperty("accuracy", location.getAccuracy());
        }
        if (location.hasSpeed()) {
            json.addProperty("speed", location.getSpeed());
        }
        if (location.hasBearing()) {
            json.addProperty("bearing", location.getBearing());
        }
        if (location.hasAltitude()) {
            json.addProperty("altitude", location.getAltitude());
        }
        return json;
    }
}
