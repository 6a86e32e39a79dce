/*
 * Recursive delete, copy and zip of folders with java.io.File, plus a 4 KB stream copy that
 * FileHelper also uses. Failures are logged and returned as null or false instead of thrown.
 * deleteDirectory reports nothing to its caller.
 */
package com.syvitia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Deletes the folder (or file) and everything in it; a missing path is left alone.
     */
    public static void deleteDirectory(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        // Children go first because File.delete fails on a folder that is not empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // The exists check keeps missing paths silent. A failed delete is only logged, and the
        // parent's delete then fails too.
        if (file.exists() && !file.delete()) {
            LogUtils.w(TAG, "cannot delete " + file.getAbsolutePath());
        }
    }

    /**
     * Creates the folder with its parents. Returns it, or null when it could not be made.
     */
    public static File createDirectory(String path) {
        File dir = new File(path);
        // isDirectory is tested first because mkdirs returns false for a folder that already
        // exists.
        if (dir.isDirectory() || dir.mkdirs()) {
            return dir;
        }
        LogUtils.e(TAG, "cannot create " + path);
        return null;
    }

    /**
     * Copies the folder's content, sub-folders included, into dest (created when missing).
     * False when src is no folder or any copy failed.
     */
    public static boolean copyDir(String src, String dest) {
        File srcDir = new File(src);
        File[] children = srcDir.listFiles();
        // A missing or non-folder src yields null children, so the method returns false before
        // dest is created.
        if (children == null || createDirectory(dest) == null) {
            return false;
        }
        boolean ok = true;
        for (File child : children) {
            File target = new File(dest, child.getName());
            if (child.isDirectory()) {
                // &= is not short-circuiting, so every child is still copied after a failure. The
                // result is false if any one failed.
                ok &= copyDir(child.getAbsolutePath(), target.getAbsolutePath());
            } else {
                ok &= copyFile(child, target);
            }
        }
        return ok;
    }

    private static boolean copyFile(File src, File dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // An existing target file is overwritten.
            out = new FileOutputStream(dest, false);
            copy(in, out);
            return true;
        } catch (IOException e) {
            LogUtils.e(TAG, "copy " + src.getAbsolutePath() + " failed", e);
            return false;
        } finally {
            // Both streams are closed even when opening one failed, because close ignores null.
            FileHelper.close(in);
            FileHelper.close(out);
        }
    }

    /**
     * Zips a file, or a folder with everything under it (entries relative to the folder's
     * parent), into zipFile. False on any failure.
     */
    public static boolean zip(File src, File zipFile) {
        if (!src.exists()) {
            return false;
        }
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(zipFile, false));
            // Entry names start with src's own name. For example, zipping folder logs that holds
            // a.txt gives the entries "logs/" and "logs/a.txt".
            addEntry(out, src, src.getName());
            // finish writes the zip's central directory. The underlying file is closed in finally.
            out.finish();
            return true;
        } catch (IOException e) {
            LogUtils.e(TAG, "zip " + src.getAbsolutePath() + " failed", e);
            return false;
        } finally {
            FileHelper.close(out);
        }
    }

    private static void addEntry(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            // A name ending in "/" marks a folder entry, so empty folders are kept in the archive.
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addEntry(out, child, name + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        // The file is opened after its entry is started. If opening fails, the IOException reaches
        // zip, which returns false.
        InputStream in = new FileInputStream(file);
        try {
            copy(in, out);
        } finally {
            FileHelper.close(in);
        }
        out.closeEntry();
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int len;
        // read returns -1 only at the end of the stream. Only len bytes of each chunk are written,
        // so a short final chunk is copied exactly.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
