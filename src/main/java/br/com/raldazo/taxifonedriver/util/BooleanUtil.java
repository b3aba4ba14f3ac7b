package br.com.raldazo.taxifonedriver.util;

public class BooleanUtil {

    /**
     * "true" or "false" in any case, surrounding spaces ignored; anything else, null or empty
     * gives the default.
     */
    public static boolean toBoolean(String value, boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        }

        String trimmed = value.trim();
        if (trimmed.equalsIgnoreCase("true")) {
            return true;
        }
        if (trimmed.equalsIgnoreCase("false")) {
            return false;
        }

        return defaultValue;
    }
}
