/*
 * A background service that reads the fan settings files and the CPU temperature every three
 * seconds and drives the fan through TWUtil writes. In auto mode (fanType 1) it switches around
 * the stored threshold with a five-degree band. In any other mode it follows the manual switch
 * file. Each pass records the chosen state in the fanSwitch file. The service and MainActivity
 * share settings only through those files and MyFileUtils' static fields.
 */
package com.tw.zenvabex;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.tw.john.TWUtil;

public class FAN_Service extends Service {
    public static final String TAG = "FAN_Service";
    private TWUtil mTW;

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getFan();
            // Removing pending messages before re-posting keeps a single poll queued, even if
            // another message 0 was sent meanwhile.
            removeMessages(0);
            sendEmptyMessageDelayed(0, 3000);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mTW = TWCar.open();
        handler.sendEmptyMessage(0);
        getFan();
    }

    @Override
    public void onDestroy() {
        handler.removeMessages(0);
        if (mTW != null) {
            mTW.close();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky compatibility mode lets the system restart the service after it has been killed.
        return START_STICKY_COMPATIBILITY;
    }

    private void getFan() {
        try {
            final String mType = MyFileUtils.readFileData("fanType");
            // A missing or empty fanType file means manual mode (0).
            int fanType = TextUtils.isEmpty(mType) ? 0 : Integer.parseInt(mType);
            float CPUtemp = MyFileUtils.getTemp();
            String mSwitch = MyFileUtils.readFileData("fan_manual_swtich");
            MyFileUtils.mCurrentSwitch = TextUtils.isEmpty(mSwitch) ? 0 : Integer.parseInt(mSwitch);
            int mFanNum = SharedPreferencesUtils.getFan(this);
            if (fanType == 1){//自动
                // Hysteresis example: with a threshold of 60, 61°C writes fanSwitch "1", 54°C
                // writes "0", and 57°C leaves the last command in place.
                if (CPUtemp > mFanNum) {
                    MyFileUtils.writeFileData("1", "fanSwitch");
                    mTW.write(0x9F1A, 1, 0, "rwrite /sys/class/sensor_i2c/fan 0");
                }else if (CPUtemp < (mFanNum - 5)){
                    MyFileUtils.writeFileData("0", "fanSwitch");
                    mTW.write(0x9F1A, 1, 0, "rwrite /sys/class/sensor_i2c/fan 1");
                }
            }else {//手动
                if (MyFileUtils.mCurrentSwitch == 0) {
                    MyFileUtils.writeFileData("0", "fanSwitch");
                    mTW.write(0x9F1A, 1, 0, "rwrite /sys/class/sensor_i2c/fan 1");
                }else {
                    MyFileUtils.writeFileData("1", "fanSwitch");
                    mTW.write(0x9F1A, 1, 0, "rwrite /sys/class/sensor_i2c/fan 0");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
