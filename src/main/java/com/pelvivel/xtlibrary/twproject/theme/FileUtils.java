package com.pelvivel.xtlibrary.twproject.theme;

import java.io.File;
import java.io.IOException;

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
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }
}
