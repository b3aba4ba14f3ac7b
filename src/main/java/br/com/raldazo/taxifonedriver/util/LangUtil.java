/*
 * Null-handling helpers for values of any type, strings and collections.
 */
package br.com.raldazo.taxifonedriver.util;

import java.util.Collection;

public class LangUtil {

    public static <T> T valueOrElse(T value, T orElse) {
        // Only null is replaced; an empty string or collection is returned as it is.
        return value != null ? value : orElse;
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
