package org.dalvalio.core.util;

import java.util.List;

/**
 * Null-safe helpers for arrays and lists.
 */
public class GenericUtil {

    /**
     * Length of the array, 0 for null.
     */
    public static <T> int countArray(T[] array) {
        return null == array ? 0 : array.length;
    }

    /**
     * Size of the list, 0 for null.
     */
    public static int countList(List<?> list) {
        return null == list ? 0 : list.size();
    }
}
