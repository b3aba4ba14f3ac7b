package br.com.raldazo.taxifonedriver.util;

public class DoubleUtil {

    /**
     * Numbers are converted directly; other values are parsed from their text. Null or unparsable
     * input gives the default, which may itself be null.
     */
    public static Double toDouble(Object value, Double defaultValue) {
        if (value == null) {
            return defaultValue;
        }

        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }

        try {
            return Double.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static double round(double value, int decimals) {
        return MathUtil.round(value, decimals);
    }
}
