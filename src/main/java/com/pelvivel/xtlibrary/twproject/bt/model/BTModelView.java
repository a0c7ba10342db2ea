/*
 * Callback contract through which the Bluetooth model pushes device, phonebook, call-record, call,
 * music and upgrade events to a listener. BTPresenter implements it, registers itself with the
 * BTModel singleton under a string key in onResume, and forwards each callback to its BTView.
 * States, sources and keys arrive as bare ints, and this interface defines no named constants for
 * them.
 */
package com.pelvivel.xtlibrary.twproject.bt.model;

import com.pelvivel.xtlibrary.twproject.bt.bean.TWContact;

import java.util.ArrayList;

public interface BTModelView {
    void onBtVersionInfo(String version);
    void onDeviceMacInfo(String macInfo);
    void onBtNameInfo(String btNameInfo);
    void onBtPinInfo(String btPinInfo);
    void onBtUpgradeResult(int result,boolean isAuto);
    void onAutoAnswerAndConnect(int autoAnswer,int autoConnect);
    void onSettingInfo(int autoSync,int deviceID);
    /**
     * The boolean is named isLongClick here but isPress in BTPresenter, which passes it to the
     * view unchanged.
     */
    void onKeyDown(int key,boolean isLongClick);
    void onCallTime(int totalTime);
    void onPairResult(boolean result);
    void onPhoneBookData(String phoneName,String phoneNumber);
    void onSIMData(String phoneName,String phoneNumber);
    void clearPhoneBookData();
    void clearSimData();
    void onContactDownLoadState(int state);
    /**
     * Contacts arrive here as a whole ArrayList, unlike onPhoneBookData and onSIMData, which
     * deliver one name and number per call.
     */
    void onBtContactData(ArrayList<TWContact> twContactList);
    void onBtContactReturnStart();
    void onBtContactReturnEnd(int count);
    void onFavoriteContactData(ArrayList<TWContact> twContactList);
    void onCheckFavoriteStateCompleted();
    void onClearCallRecord();
    void onInCallRecord(String inName,String inNumber);
    void onOutCallRecord(String outName,String outNumber);
    void onMissCallRecord(String missName,String missNumber);
    void onDeviceHFP(int connectState);
    void onDeviceHFPInfo(int connectState);
    void onPairInfo(int connectState,String connectName,String connectMac);
    void onDeviceSearch(int searchState,String searchName,String searchMac);
    void onID3Info(String id3Info,String name);
    void onBtMusicPlayState(boolean isPlay);
    void controlMusic(int keyCode);
    void onSourceChange(int source);
    void onRingState(int state);
    void onVoiceSwitch(int state);
    void notifyPhoneInfo(int signal,int power);
    void onCallStateInfo(int callState,String callName,String callNumber);
    /**
     * Same parameters as onCallStateInfo; BTPresenter forwards it to a separate view method,
     * onCallStateInfo2.
     */
    void onCallStateInfo2(int callState, String callName, String callNumber);
    void onMuteState(boolean muteState);
    void onPairState(int pairState);
}
