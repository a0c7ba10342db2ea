/*
 * Provides a Bluetooth service base that is also its own BTView. On creation it builds a
 * BTPresenter and resumes it with a tag from the subclass, and then it receives Bluetooth
 * callbacks. Most callbacks are empty hooks for subclasses to override. Reported device name and
 * PIN are compared with subclass defaults and written back once, gated by shared-preference flags.
 * Music key codes are mapped to presenter playback calls.
 */
package com.pelvivel.xtlibrary.twproject.service;

import android.text.TextUtils;
import android.util.Log;

import com.pelvivel.xtlibrary.twproject.bt.bean.TWContact;
import com.pelvivel.xtlibrary.twproject.bt.btUtils.CommonData;
import com.pelvivel.xtlibrary.twproject.bt.presenter.BTPresenter;
import com.pelvivel.xtlibrary.twproject.bt.view.BTView;
import com.pelvivel.xtlibrary.twproject.music.utils.SPUtils;

import java.util.ArrayList;

public abstract class BaseBTService extends XTService<BTPresenter> implements BTView {

    private static final String TAG = "BaseBTService";
    /**
     * Shared singleton that controlBtMusic reads for the current source and play state.
     */
    protected CommonData commonData = CommonData.getInstance();

    /**
     * Both defaults are re-read from the subclass on each name or PIN report, so they reflect its
     * latest values.
     */
    private String defaultDeviceName = "";
    private String defaultDevicePin = "";

    /**
     * Set in onCreate and used only to resume the presenter.
     */
    private String presenterTag = "";


    @Override
    public void onCreate() {
        super.onCreate();
        // super.onCreate must come first: XTService.initView creates mPresenter there, and
        // onResume on the next line would otherwise hit a null presenter.
        presenterTag = initPresenterTag();
        mPresenter.onResume(presenterTag);
    }

    @Override
    public BTPresenter getPresenter() {
        // XTService.initView calls this only while no presenter exists, so each call builds a
        // fresh presenter with this service as its view.
        return new BTPresenter(this);
    }

    @Override
    public void onBtNameInfo(String btName) {
        setDefaultNameIfNeed(btName);
    }

    @Override
    public void onDeviceMacInfo(String btMac) {

    }

    @Override
    public void onBtPinInfo(String btPin) {
        setDefaultPinIfNeed(btPin);
    }

    @Override
    public void onVersionInfo(String version) {

    }

    @Override
    public void onBtUpgradeResult(int state, boolean isEqual) {

    }

    @Override
    public void onAutoAnswerAndConnect(int autoAnswer, int autoConnect) {

    }

    @Override
    public void onSettingInfo(int autoSync, int deviceID) {

    }

    @Override
    public void onKeyDown(int keyCode, boolean isPress) {

    }

    @Override
    public void onCallTime(int time) {

    }

    @Override
    public void onCallStateInfo(int state, String callName, String callNumber) {

    }

    @Override
    public void onCallStateInfo2(int state, String callName, String callNumber) {

    }

    @Override
    public void onPhoneBookData(String name, String number) {

    }

    @Override
    public void onSIMData(String name, String number) {

    }

    @Override
    public void clearPhoneBookData() {

    }

    @Override
    public void clearSimData() {

    }

    @Override
    public void onContactDownLoadState(int status) {

    }

    @Override
    public void onBtContactData(ArrayList<TWContact> list) {

    }

    @Override
    public void onBtContactReturnStart() {

    }

    @Override
    public void onBtContactReturnEnd(int totalCount) {

    }

    @Override
    public void onFavoriteContactData(ArrayList<TWContact> list) {

    }

    @Override
    public void onCheckFavoriteStateCompleted() {

    }

    @Override
    public void onClearCallRecord() {

    }

    @Override
    public void onInCallRecord(String callName, String callNumber) {

    }

    @Override
    public void onOutCallRecord(String callName, String callNumber) {

    }

    @Override
    public void onMissCallRecord(String callName, String callNumber) {

    }

    @Override
    public void onDeviceHFP(int state) {

    }

    @Override
    public void onDeviceHFPInfo(int state) {
        Log.d(TAG, "onDeviceHFPInfo: " + state);
    }

    @Override
    public void onPairState(int state) {

    }

    @Override
    public void onPairInfo(int state, String btName, String btMac) {

    }

    @Override
    public void onPairResult(boolean resultState) {

    }

    @Override
    public void onDeviceSearch(int state, String btName, String btMac) {

    }

    @Override
    public void handlerID3Info(String track, String artist) {

    }

    @Override
    public void btMusicPlayState(boolean isPlay) {

    }

    @Override
    public void onMuteState(boolean isStatus) {

    }

    @Override
    public void notifyPhoneInfo(int signStrength, int powerLever) {

    }

    @Override
    public void controlBtMusic(int keyType) {
        // 8 is the bluetooth music source
        switch (keyType) {
            // Keys 1, 3 and 4 act whatever the source is; 2 and any unlisted code are ignored.
            case 1:
                mPresenter.musicPlayPause();
                break;
            case 3:
                mPresenter.nextMusic();
                break;
            case 4:
                mPresenter.prevMusic();
                break;
            // Key 5 toggles only when Bluetooth music is the source and paused, so it works as
            // play; key 6 mirrors it as pause. With mSource 8 and playState true, key 5 does
            // nothing and key 6 calls musicPlayPause.
            case 5:
                if (commonData.mSource == 8 && !commonData.playState) {
                    mPresenter.musicPlayPause();
                }
                break;
            case 6:
                if (commonData.mSource == 8 && commonData.playState) {
                    mPresenter.musicPlayPause();
                }
                break;
        }
    }

    @Override
    public void onSourceChange(int mSource) {

    }


    @Override
    public void onRingState(int status) {
    }

    @Override
    public void onVoiceSwitch(int status) {

    }

    @Override
    public void onBTUpgradeFileLoad(String filePath, boolean isSuccess) {

    }


    @Override
    public void onDestroy() {
        // XTService.onDestroy deletes and nulls mPresenter, so subclass overrides must not use the
        // presenter after calling super.
        super.onDestroy();
    }


    /**
     * The default device name, or empty to keep the current one.
     */
    public abstract String initDefaultDeviceName();

    /**
     * An empty PIN means setDefaultPinIfNeed leaves the current PIN unchanged.
     */
    public abstract String initDefaultDevicePin();

    /**
     * Read once in onCreate after the presenter exists, and passed to its onResume.
     */
    public abstract String initPresenterTag();

    /**
     * 设置蓝牙名称
     *
     * @param btName 获取的蓝牙名称
     */
    private void setDefaultNameIfNeed(String btName) {
        defaultDeviceName = initDefaultDeviceName();
        // A write-back needs a non-empty default that differs from the reported name.
        if (!TextUtils.isEmpty(defaultDeviceName) && !TextUtils.equals(defaultDeviceName, btName)) {
            // When the stored flag reads false, nothing is sent. After a request the flag is
            // cleared, so the name is pushed at most once until something sets it true again. For
            // example, with default "CarBT", a report of "Phone" and the flag true,
            // setDeviceName("CarBT") runs and the flag becomes false; a second "Phone" report then
            // returns early.
            boolean hasSave = SPUtils.getBooleanPref(this, TAG, "needSetDefaultName");
            if (!hasSave) {
                return;
            }
            mPresenter.setDeviceName(defaultDeviceName);
            SPUtils.setBooleanPref(this, TAG, "needSetDefaultName", false);
        }
    }

    /**
     * 设置配对码
     *
     * @param btPin 获取到的配对码
     */
    private void setDefaultPinIfNeed(String btPin) {
        // Same gating as the name, with its own needSetDefaultPin flag, so name and PIN are
        // tracked independently.
        defaultDevicePin = initDefaultDevicePin();
        if (!TextUtils.isEmpty(defaultDevicePin) && !TextUtils.equals(defaultDevicePin, btPin)) {
            boolean hasSave = SPUtils.getBooleanPref(this, TAG, "needSetDefaultPin");
            if (!hasSave) {
                return;
            }
            mPresenter.setDevicePin(defaultDevicePin);
            SPUtils.setBooleanPref(this, TAG, "needSetDefaultPin", false);
        }
    }


}
