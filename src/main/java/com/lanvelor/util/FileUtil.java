package com.lanvelor.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * File helpers for the download directory: md5 of a file, reading a file, deleting files and
 * directories.
 */
public class FileUtil {

    /**
     * Hex md5 of the file's bytes, or "" when the file cannot be read.
     */
    public static String getFileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return Md5Util.hex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            // Returns "" rather than null on any failure, including a missing file.
            return "";
        }
    }

    /**
     * Alias of getFileMd5; the String overload below wraps the path in a File.
     */
    public static String computeMd5(File file) {
        return getFileMd5(file);
    }

    public static String computeMd5(String path) {
        return getFileMd5(new File(path));
    }

    /**
     * Md5 of the file stored at path.
     */
    public static String getStoredMd5(String path) {
        // Hashes the file now; nothing stored earlier is read.
        return getFileMd5(new File(path));
    }

    /**
     * The file's content as text, or "" when it is missing or cannot be read.
     */
    public static String readFileText(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoded as UTF-8 whatever the file's encoding.
            return out.toString("UTF-8");
        } catch (IOException e) {
            // Any read error returns "" as a missing file does, so "" may mean empty, missing or
            // unreadable.
            return "";
        }
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // A directory must be emptied first, since File.delete fails on a non-empty one.
        if (file.isDirectory()) {
            clearDirectory(file.getAbsolutePath());
        }
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return deleteFile(new File(path));
    }

    /**
     * Same as deleteFile(String), which already recurses into directories.
     */
    public static boolean deleteRecursively(String path) {
        return deleteFile(path);
    }

    /**
     * Deletes everything inside the directory and keeps the directory itself.
     */
    public static void clearDirectory(String path) {
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                // Recurses through deleteFile, so nested directories are emptied too; each
                // delete's result is dropped.
                deleteFile(child);
            }
        }
    }
}
