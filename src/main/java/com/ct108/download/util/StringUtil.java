/*
 * Two static string helpers: an emptiness check through TextUtils and truncation to a maximum
 * length.
 */
package com.ct108.download.util;

import android.text.TextUtils;

public class StringUtil {

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * The first length chars of text when it is longer.
     */
    public static String getStringWithLength(String text, int length) {
        // "abcdef" with 3 gives "abc"; null stays null.
        return text != null && text.length() > length ? text.substring(0, length) : text;
    }
}
