/*
 * Plain java.io helpers: a stream copy that reports failure as false, and a single-file delete.
 */
package com.tormevo.applock.access;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small file helpers for copying and deleting app files.
 */
public class FileUtils {

    /**
     * Copies src to dst, replacing dst. Returns false when the copy fails.
     */
    public static boolean copyFile(File src, File dst) {
        // Resources open in order, so a missing src fails before dst is created or truncated; both
        // streams are closed on every path, but a failure mid-copy leaves dst partly written.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes the file; returns false if it could not be deleted.
     */
    public static boolean delete(File file) {
        return file.delete();
    }
}
