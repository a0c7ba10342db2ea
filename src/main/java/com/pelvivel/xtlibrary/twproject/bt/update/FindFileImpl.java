/*
 * Looks for a file whose path contains BTXUPDATE.bin in the top level of the first non-empty
 * listing among three storage directories, copies it to a fixed path, and reports success and the
 * resulting path to the listener. loadFile runs the search synchronously and calls onComplete
 * once.
 */
package com.pelvivel.xtlibrary.twproject.bt.update;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FindFileImpl implements IFileModle {
    private static final String updatePath = "/storage/emulated/0/iNand/BTXUPDATE.bin";
    private File[] files = null;
    private String fileName = "";
    @Override
    public void loadFile(OnFileLoadListener loadListener) {
        loadListener.onComplete(getUSBFilePath(), fileName);
    }


    private boolean getUSBFilePath() {
        try {
            // The listing is kept across calls, so later searches reuse the first one found.
            if (files == null)
                files = new File("/storage/usb1").listFiles();
            if (files == null || files.length == 0)
                files = new File("/storage/usbdisk0").listFiles();
            if (files == null || files.length == 0)
                files = new File("/storage/emulated/0").listFiles();
            for (File file : files) {
                fileName = file.getAbsolutePath();
                if (fileName != null && fileName.contains("BTXUPDATE.bin")) {

                    if (!copyFile(fileName, updatePath)) {
                        return false;
                    }
                    // On success the listener receives the copy's path; on failure fileName holds
                    // the last path checked, or its earlier value if none was checked.
                    fileName=updatePath;
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Copies in 1 KiB chunks and returns false when the source does not exist or any step throws.
     */
    public boolean copyFile(String oldPath, String newPath) {
        try {
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                int byteread = 0;//读取大小
                byte[] buffer = new byte[1024];
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
