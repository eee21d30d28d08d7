/*
 * Recursively removes a file or folder tree.
 */
package com.uc108.gamecenter.commonutils.utils;

import java.io.File;

public class FileUtils {

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public static void deleteDir(File file) {
        // Children are deleted first because File.delete fails on a non-empty folder; listFiles is
        // null for a plain file.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        file.delete();
    }
}
