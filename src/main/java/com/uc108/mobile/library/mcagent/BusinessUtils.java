/*
 * Builds the path of an "update" folder under app-specific files storage, using external storage
 * when getExternalFilesDir returns one and internal files otherwise.
 */
package com.uc108.mobile.library.mcagent;

import android.content.Context;

import java.io.File;

public class BusinessUtils {

    /**
     * <external files dir>/update, or <files dir>/update when there is no external storage.
     */
    public static String getUpdateDirectory(Context context) {
        File base = context.getExternalFilesDir(null);
        return new File(base != null ? base : context.getFilesDir(), "update").getPath();
    }
}
