/*
 * Starts FAN_Service on every broadcast it receives, without checking the intent's action.
 */
package com.tw.zenvabex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyUpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
            Intent i = new Intent(context, FAN_Service.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(i);
    }
}
