/*
 * Null-tolerant emptiness checks for any Collection; isNotEmpty is the exact negation, so null
 * counts as empty in both.
 */
package com.android.library.util;

import java.util.Collection;

public class CollectionUtils {

    /**
     * True for a null or empty collection.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
