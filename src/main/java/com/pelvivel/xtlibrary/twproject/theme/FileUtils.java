package com.pelvivel.xtlibrary.twproject.theme;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers of the library.
 */
public class FileUtils {

    /**
     * Makes the missing folders of the path and the file itself, and returns the file.
     */
    public static File createFile(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // An existing file is kept as it is, not emptied.
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    /**
     * Returns the whole file as UTF-8 text.
     */
    public static String readFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding waits until every byte is read, so a multi-byte UTF-8 character split
            // between two reads still decodes whole.
            return out.toString("UTF-8");
        } finally {
            // Runs on every path, including a failed read.
            in.close();
        }
    }
}
