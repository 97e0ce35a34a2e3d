package com.garrinix.carbon.utils;

import java.io.File;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Bytes of the file, or of every file below the directory.
     */
    public static long getDirectorySize(File file) {
        // A null or missing file counts as zero bytes.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        // listFiles is null for an unreadable directory, which then adds nothing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirectorySize(child);
            }
        }
        return size;
    }

    /**
     * Deletes the file, or the directory with everything below it.
     */
    public static void deleteDirectory(File file) {
        if (file == null) {
            return;
        }
        // Children go first because a directory must be empty before it can be deleted; on a plain
        // file listFiles is null.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        // A failed delete is ignored, leaving the rest of the tree in place.
        file.delete();
    }
}
