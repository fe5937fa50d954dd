package com.coloros.translate.engine.common.utils;

import java.io.File;

/**
 * File helpers of the offline packages: sizes, folders and deletion.
 */
public final class FileSizeUtils {

    private FileSizeUtils() {
    }

    /** Makes each of the folders that does not exist yet. */
    public static void ensureDirectory(String... dirs) {
        for (String dir : dirs) {
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    /** Deletes the file, or the folder with all it holds. */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /** The bytes of the file, or of all the files under the folder. */
    public static long getFileSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFileSize(child);
        }
        return size;
    }
}
