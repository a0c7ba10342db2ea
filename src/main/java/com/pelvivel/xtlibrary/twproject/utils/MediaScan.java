package com.pelvivel.xtlibrary.twproject.utils;

import android.media.MediaScannerConnection;

import com.pelvivel.xtlibrary.twproject.theme.ThemeManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Has the platform's media scanner scan the files under a folder.
 */
public class MediaScan {

    /**
     * Hands every file under path, in its sub-folders too, to the media scanner. Callers have no
     * Context, so the host application's is used.
     */
    public void scanMedia(String path) {
        ArrayList<String> paths = new ArrayList<>();
        addFiles(new File(path), paths);
        // No scan is started for an empty, missing or unreadable folder.
        if (!paths.isEmpty()) {
            // With no MIME types the scanner goes by each file's extension, and no callback means
            // no notice when it is done.
            MediaScannerConnection.scanFile(ThemeManager.get().getHostContext(),
                    paths.toArray(new String[0]), null, null);
        }
    }

    private void addFiles(File folder, ArrayList<String> paths) {
        // null for a path that is not a folder or cannot be read, which ends that branch.
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addFiles(file, paths);
            } else {
                paths.add(file.getPath());
            }
        }
    }
}
