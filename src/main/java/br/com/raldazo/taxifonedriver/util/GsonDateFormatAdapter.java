/*
 * A Gson serializer and deserializer pair for java.util.Date that share one text pattern. Each
 * call builds its own SimpleDateFormat, so no formatter instance is shared between calls or
 * threads.
 */
package br.com.raldazo.taxifonedriver.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes dates as text with milliseconds and zone offset, so a persisted date reads back to the
 * same instant.
 */
public class GsonDateFormatAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    @Override
    public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
        // Locale.US keeps the digits ASCII whatever the device language. Z writes the device's
        // offset, such as -0300, which the parser reads back, so the instant survives a change of
        // time zone.
        return new JsonPrimitive(new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date));
    }

    @Override
    public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(json.getAsString());
        } catch (ParseException e) {
            // Text that does not match the pattern becomes a JsonParseException, so Gson fails the
            // read instead of leaving the field null.
            throw new JsonParseException(e);
        }
    }
}
