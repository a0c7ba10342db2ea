/*
 * Each notify method builds an intent with one of the four fixed actions, puts its arguments in as
 * extras under fixed keys, and sends it through the context given to the constructor. Nothing is
 * kept between calls, so each broadcast carries the full state it reports.
 */
package com.pelvivel.xtlibrary.twproject.bt.broadcast;

import android.content.Context;
import android.content.Intent;

/**
 * Sends the Bluetooth call, pair and ID3 state to other apps as broadcasts.
 */
public class BroadcastManager {

    /**
     * Receivers match on these action strings; the call and second-call intents use the same extra
     * keys, so only the action tells which call line a broadcast describes.
     */
    public static final String ACTION_CALL_INFO = "com.tw.bt.call.info";
    public static final String ACTION_CALL2_INFO = "com.tw.bt.call2.info";
    public static final String ACTION_PAIR_INFO = "com.tw.bt.pair.info";
    public static final String ACTION_ID3_INFO = "com.tw.bt.id3.info";

    private Context mContext;

    public BroadcastManager(Context context) {
        mContext = context;
    }

    /**
     * 通话状态
     */
    public void notifyCallInfo(int callState, String callName, String callNumber) {
        Intent intent = new Intent(ACTION_CALL_INFO);
        intent.putExtra("callState", callState);
        intent.putExtra("callName", callName);
        intent.putExtra("callNumber", callNumber);
        // A null name or number is sent as a null extra, so receivers read it back as null.
        mContext.sendBroadcast(intent);
    }

    /**
     * 第二路通话状态
     */
    public void notifyCall2Info(int callState, String callName, String callNumber) {
        Intent intent = new Intent(ACTION_CALL2_INFO);
        intent.putExtra("callState", callState);
        intent.putExtra("callName", callName);
        intent.putExtra("callNumber", callNumber);
        mContext.sendBroadcast(intent);
    }

    /**
     * 已连接设备的名称和地址
     */
    public void notifyPairInfo(String deviceName, String deviceMac) {
        Intent intent = new Intent(ACTION_PAIR_INFO);
        intent.putExtra("deviceName", deviceName);
        intent.putExtra("deviceMac", deviceMac);
        mContext.sendBroadcast(intent);
    }

    /**
     * 蓝牙音乐 ID3
     */
    public void notifyId3Info(String musicTitle, String musicArtist) {
        Intent intent = new Intent(ACTION_ID3_INFO);
        intent.putExtra("musicTitle", musicTitle);
        intent.putExtra("musicArtist", musicArtist);
        mContext.sendBroadcast(intent);
    }
}
