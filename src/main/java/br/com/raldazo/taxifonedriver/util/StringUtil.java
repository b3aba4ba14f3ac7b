package br.com.raldazo.taxifonedriver.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtil {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotNullOrEmpty(String value) {
        return !isNullOrEmpty(value);
    }

    /**
     * The value unless it is null or empty.
     */
    public static String notEmptyOrElse(String value, String orElse) {
        return isNullOrEmpty(value) ? orElse : value;
    }

    /**
     * The value unless it is null; an empty string is kept.
     */
    public static String valueOrElse(String value, String orElse) {
        return value != null ? value : orElse;
    }

    /**
     * UTF-8 URL encoding; null gives an empty string.
     */
    public static String urlEncode(String value) {
        if (value == null) {
            return "";
        }

        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
