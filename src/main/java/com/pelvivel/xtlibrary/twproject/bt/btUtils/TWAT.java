package com.pelvivel.xtlibrary.twproject.bt.btUtils;

import android.tw.john.TWUtil;

/**
 * The Bluetooth handle to the MCU: one shared instance, opened for the message codes BTModel
 * handles, counted so that only the last close() closes it.
 */
public class TWAT extends TWUtil {

    /**
     * The number of open() calls not yet matched by close(). It is static and shared with the
     * single instance.
     */
    private static int mCount = 0;

    private TWAT(int serviceID) {
        super(serviceID);
    }

    public static TWAT open() {
        // The first caller opens the shared instance; later callers only bump the count.
        if (mCount++ == 0) {
            if (TWCommandHolder.mTW.open(new short[] {
                                            4, 7, 9, 11, 13, 21, 23, 24,
                                            27, 29, 31, 33, 35, 45, 47, 48,
                                            50, 54, 55, 59, 61, 63, 65,
                                            0x201, 0x203, 0x301, 0x510, (short) 0x9E08,
                                }) != 0) {
                // Undo the increment so the next open() retries the open.
                mCount--;
                return null;
            }
            // Started only after the open succeeded; a failed open returns null and never starts.
            TWCommandHolder.mTW.start();
        }
        // Every successful open returns this same instance, so each caller must close it once.
        return TWCommandHolder.mTW;
    }

    @Override
    public void close() {
        // Only the last matching close stops and closes the shared instance; extra closes at zero
        // do nothing.
        if (mCount > 0 && --mCount == 0) {
            super.stop();
            super.close();
        }
    }

    /**
     * @param isFlag true 发起request（蓝牙音源 8） false 发起relinquish（136）
     */
    public void requestSource(boolean isFlag) {
        // 8 requests the Bluetooth source and 136 (0x80 | 8) relinquishes it.
        write(40465, 192, isFlag ? 8 : 136);
    }

    /**
     * @param type 8 to request the Bluetooth service, 136 to relinquish it
     */
    public void requestService(int type) {
        write(40448, type);
    }

    private static class TWCommandHolder {
        /**
         * Built once, the first time open() touches the holder, through class initialisation.
         */
        private static final TWAT mTW = new TWAT(1);
    }
}
