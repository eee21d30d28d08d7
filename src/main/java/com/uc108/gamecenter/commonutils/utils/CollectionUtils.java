/*
 * Emptiness checks that treat a null collection, map or array like an empty one, so callers can
 * skip separate null tests. The isNotEmpty forms negate them.
 */
package com.uc108.gamecenter.commonutils.utils;

import java.util.Collection;
import java.util.Map;

/**
 * Null counts as empty.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }
}
