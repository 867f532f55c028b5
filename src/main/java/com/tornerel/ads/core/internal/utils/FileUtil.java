/*
 * Reads and writes whole text files as UTF-8, printing any failure instead of throwing, so callers
 * just see null or nothing written.
 */
package com.tornerel.ads.core.internal.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * The file's UTF-8 text; null when it is absent or cannot be read.
     */
    public static String readFile(File file) {
        // Directories and nonexistent paths return null here without an exception.
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies in 4 KB chunks until read returns -1, so the whole file ends up in memory.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("utf-8");
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes (or appends) the UTF-8 text to dir/fileName.
     */
    public static void writeFile(String data, File dir, String fileName, boolean append) {
        // With append false an existing file is truncated first. A nonexistent dir makes the open
        // fail, and that failure is only printed.
        try (OutputStream out = new FileOutputStream(new File(dir, fileName), append)) {
            out.write(data.getBytes("utf-8"));
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }
}
