/*
 * File helpers that report failure through return values (false, "" or null) plus a log line
 * instead of throwing IOException. They create a file with its folders, overwrite or read a whole
 * UTF-8 text file, or save a stream to a named file. Streams opened here are closed in finally
 * through close, which FileUtils also uses; FileHelper in turn uses FileUtils.copy.
 */
package com.syvitia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileHelper {
    private static final String TAG = "FileHelper";

    /**
     * Creates the file, and its parent folders, when missing. True when the file exists afterwards.
     */
    public static boolean createFileIfNotExist(String path) {
        File file = new File(path);
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // The result of mkdirs is ignored. If the folders could not be made, createNewFile
                // throws IOException and the method returns false.
                parent.mkdirs();
            }
            // An existing file gives true and is left untouched.
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            LogUtils.e(TAG, "createFileIfNotExist:" + path, e);
            return false;
        }
    }

    /**
     * Replaces the file's content with the string (UTF-8).
     */
    public static boolean writeStringToFile(String path, String content) {
        OutputStream out = null;
        try {
            // append=false truncates an existing file. A missing parent folder makes the
            // constructor throw FileNotFoundException, which is an IOException, so the method
            // returns false.
            out = new FileOutputStream(path, false);
            out.write(content.getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            LogUtils.e(TAG, "writeStringToFile:" + path, e);
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * The file's content as UTF-8 text; "" when it is missing or unreadable.
     */
    public static String readStringFromFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the file's length when it is read here. If the file grows
            // later, the extra bytes are not read.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                // read may return fewer bytes than requested, so the loop continues until the
                // buffer is full or the stream ends.
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // Decoding only the first read bytes keeps unfilled zero bytes out of the text when
            // the file shrank while it was being read.
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtils.e(TAG, "readStringFromFile:" + path, e);
            return "";
        } finally {
            close(in);
        }
    }

    /**
     * Writes the stream to dir/name (creating dir), replacing any old file. The stream is not
     * closed here. Returns the file, or null when writing failed.
     */
    public static File writeSDFromInput(String dir, String name, InputStream input) {
        File folder = new File(dir);
        // An existing folder skips mkdirs. If dir exists as a plain file, opening the output
        // throws and the method returns null.
        if (!folder.exists() && !folder.mkdirs()) {
            LogUtils.e(TAG, "writeSDFromInput: cannot create " + dir);
            return null;
        }
        File file = new File(folder, name);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, false);
            // Copies until the input reports its end. The input stays open for the caller.
            FileUtils.copy(input, out);
            out.flush();
            return file;
        } catch (IOException e) {
            LogUtils.e(TAG, "writeSDFromInput:" + file.getAbsolutePath(), e);
            return null;
        } finally {
            close(out);
        }
    }

    /**
     * Package-private so FileUtils can share it. A null argument is a no-op, and a close failure
     * is ignored, so it does not change the method's result.
     */
    static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
