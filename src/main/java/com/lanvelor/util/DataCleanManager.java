/*
 * Empties app storage by recursively deleting the internal files or cache directory, and logs each
 * call at error level.
 */
package com.lanvelor.util;

import android.content.Context;

import java.io.File;

public class DataCleanManager {

    private static AppLogger logger = AppLogger.getInstance();

    /**
     * The files directory itself is removed as well, not only its contents.
     */
    public static void cleanFiles(Context context) {
        logger.error("DataCleanManager cleanFiles");
        deleteRecursively(context.getFilesDir());
    }

    /**
     * 清除内部缓存（缓存目录：/data/data/com.xxx.xxx/cache）
     */
    public static void cleanInternalCache(Context context) {
        logger.error("DataCleanManager cleanInternalCache");
        deleteRecursively(context.getCacheDir());
    }

    /**
     * Deletes depth-first, so children go before their parent; it stops at the first failure and
     * returns false, and a null argument counts as success.
     */
    private static boolean deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            if (children != null) {
                for (String child : children) {
                    boolean deleted = deleteRecursively(new File(fileOrDirectory, child));
                    if (!deleted) {
                        return false;
                    }
                }
            }
        }
        // A plain file skips the loop and is deleted here; a directory is deleted only after all
        // its children were.
        return fileOrDirectory == null || fileOrDirectory.delete();
    }
}
