/*
 * File helpers shared by MainActivity and FAN_Service. Small settings files in the app's private
 * data directory each hold one value, the CPU temperature comes from the kernel thermal zones, and
 * an optional logo is decoded from external storage. mCurrentFanType and mCurrentSwitch cache the
 * mode and switch files for both components. CPUtemp keeps the last temperature found, so a failed
 * read returns the previous value.
 */
package com.tw.zenvabex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.pelvivel.xtlibrary.twproject.theme.DFLog;
import com.pelvivel.xtlibrary.twproject.theme.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class MyFileUtils {
    /**
     * The settings files fanType, fan_manual_swtich and fanSwitch live under this absolute path.
     */
    public static final String FILEPATH = "/data/data/com.tw.zenvabex/";

    public static String SDPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String FileName_SD = SDPath + "/fanlogo.png";
    public static int mCurrentFanType = 0;
    public static int mCurrentSwitch = 0;
    /**
     * Stays 0 until a zone whose type contains cpu or gpu has been read.
     */
    static float CPUtemp;
    public static float getTemp() {
        List<String> result = new ArrayList<String>();
        BufferedReader br = null;

        try {
            // 遍历各 thermal_zone，记录 CPU/GPU 的温度
            File dir = new File("/sys/class/thermal/");
            // Only thermal_zoneN entries are counted, and the zones are then opened by number from
            // 0 to that count minus one.
            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (Pattern.matches("thermal_zone[0-9]+",
                            pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            });

            final int SIZE = files.length;
            String line = null;
            String type = null;
            String result_temp = null;
            for (int i = 0; i < SIZE; i++) {
                try {
                    br = new BufferedReader(new FileReader("/sys/class/thermal/"
                            + "thermal_zone" + i + "/type"));
                    if ((line = br.readLine()) != null) {
                        type = line;
                    }
                    br.close();

                    br = new BufferedReader(new FileReader("/sys/class/thermal/"
                            + "thermal_zone" + i + "/temp"));
                    if ((line = br.readLine()) != null) {
                        // Readings are in millidegrees, so 45300 becomes 45.3°C.
                        long temperature = Long.parseLong(line);
                        // A negative reading leaves CPUtemp unchanged.
                        if (temperature < 0) {
                            result_temp = "Unknow";
                        } else {
                            // When several zones match, the last matching zone read sets the
                            // returned value.
                            if ( type.contains("cpu") || type.contains("gpu")) {
                                CPUtemp = (float) (temperature / 1000.0);
                            }
                            Log.e("tssdebug", "CPUtemp = " + CPUtemp);
                            result_temp = (float) (temperature / 1000.0)
                                    + "°C";
                        }
                    }
                    br.close();

                    result.add(type + " : " + result_temp);
                } catch (Exception e) {
                    // A zone that cannot be read is skipped; the later zones are still read.
                    result.add(e.toString());
                }
            }
            br.close();

        } catch (FileNotFoundException e) {
            result.add(e.toString());
        } catch (Exception e) {
                // ignore
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return CPUtemp;
    }

    public static void writeFileData( String fileContent, String fileName ) {
        try {
            // Deleting first means the append-mode stream writes into a fresh file, so the file
            // holds only the new value and a newline.
            File oldFile = new File(FILEPATH + fileName);
            if (oldFile.exists()) {
                oldFile.delete();
            }
            File file = FileUtils.createFile( FILEPATH + fileName );
            FileOutputStream fos = new FileOutputStream( file, true );
            OutputStreamWriter osw = new OutputStreamWriter( fos );
            osw.write( fileContent + "\n" );
            osw.flush();
            osw.close();
            fos.close();
        } catch ( IOException e ) {
            e.printStackTrace();
        }
    }

    public static String readFileData( String fileName ) {
        File file = new File( FILEPATH + fileName );
        return readFile( file );
    }

    /**
     * Lines are joined without separators, so the "1\n" written by writeFileData reads back as
     * "1", ready for Integer.parseInt.
     */
    public static String readFile( File file ) {
        StringBuffer sb = null;
        if ( file!=null && file.exists() ) {
            try {
                FileInputStream fis = new FileInputStream( file );
                BufferedReader br = new BufferedReader(
                        new InputStreamReader( fis ));
                String result;
                sb = new StringBuffer();
                while ((result = br.readLine()) != null) {
                    sb.append(result);
                }
                br.close();
                fis.close();
            } catch ( FileNotFoundException e ) {
                DFLog.e( "ContentValues", e );
            } catch ( IOException e ) {
                DFLog.e( "ContentValues", e );
            }
        }
        // A missing, empty or unreadable file yields an empty string, never null, and callers
        // treat that as 0.
        return TextUtils.isEmpty(sb) ? "" : sb.toString();
    }


    public static Bitmap loadImg() {
        Bitmap bmp = null;
        try {
            // decodeFile returns null instead of throwing when the file is missing or cannot be
            // decoded, so both cases end in the null branch below.
            bmp = BitmapFactory.decodeFile(FileName_SD);
            Log.e("tssdebug", "FileName_SD = " + FileName_SD);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("tssdebug", "" + e);
            return null;
        }
        if (null != bmp) {
            return bmp;
        } else {
            Log.e("tssdebug", "bmp == null");
            return null;
        }
    }

    /**
     * 判断是否存在该文件
     */
    public static boolean fileIsExists(String strFile) {
        try {
            File f=new File(strFile);
            if(!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            // Any exception, such as one from a null path, counts as the file not existing.
            return false;
        }
        return true;
    }

}
