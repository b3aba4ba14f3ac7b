/*
 * Converts text to an Integer and never throws on bad input.
 */
package br.com.raldazo.taxifonedriver.util;

public class IntegerUtil {

    /**
     * Null or non-numeric text gives the default.
     */
    public static Integer toInteger(String value, Integer defaultValue) {
        if (value == null) {
            return defaultValue;
        }

        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42. Overflowing text such as
            // "9999999999" also gives the default.
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
