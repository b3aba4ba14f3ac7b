package br.com.raldazo.taxifonedriver.util;

public class LongUtil {

    /**
     * Null or non-numeric text gives the default, which may be null.
     */
    public static Long toLong(String value, Long defaultValue) {
        if (value == null) {
            return defaultValue;
        }

        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
