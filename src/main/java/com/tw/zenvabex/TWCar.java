/*
 * Shares one device handle among callers by reference counting: the first open starts it, later
 * opens reuse it, and the last close stops and releases it.
 */
package com.tw.zenvabex;

import android.tw.john.TWUtil;

public class TWCar extends TWUtil {

    private static final String TAG = "TWCar";
    private static TWCar mTW = new TWCar();
    private static int mCount = 0;
    
    public static boolean openCarSettings = false;

    public TWCar() {
        super();
    }
    
    public TWCar(int type){
        super(type);
    }

    public static TWCar open() {
        if(mCount++ == 0){
                // A non-zero result means the open failed, so the count is undone and the caller
                // gets null.
                if(mTW.open(new short[]{(short) 0x0110,(short) 0x9F1A}) != 0){
                    mCount--;
                    return null;
                }else{
                    mTW.start();
                }

        }
        return mTW;
    }


    @Override
    public void close() {
        if(mCount > 0){
            mCount--;
            if(mCount == 0){
                stop();
                    super.close();
            }
        }
    }
}
