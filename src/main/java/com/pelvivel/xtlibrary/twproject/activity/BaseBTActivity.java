/*
 * Abstract Bluetooth screen base that ties a BTPresenter to the activity lifecycle and gives every
 * BTView callback shown here an empty body, so subclasses override only the events they show. On
 * create it first saves the multi-window state into the shared CommonData singleton, then lets the
 * superclass set up, then stores the subclass's presenter tag. Resume and pause switch the
 * presenter's service request on and off, and destroy hands the stored tag back to the presenter.
 */
package com.pelvivel.xtlibrary.twproject.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;

import com.pelvivel.xtlibrary.twproject.bt.bean.TWContact;
import com.pelvivel.xtlibrary.twproject.bt.btUtils.CommonData;
import com.pelvivel.xtlibrary.twproject.bt.presenter.BTPresenter;
import com.pelvivel.xtlibrary.twproject.bt.view.BTView;
import com.pelvivel.xtlibrary.twproject.theme.ThemeSwitchInfo;

import java.util.ArrayList;

/**
 * 蓝牙BaseActivity
 */
public abstract class BaseBTActivity extends XTActivity<BTPresenter> implements BTView {

    private final static String TAG = "BaseBTActivity";
    /**
     * Tag that names this screen to the presenter; it stays empty until onCreate fills it and is
     * passed to onActivityDestroy, so a subclass returning a different tag later has no effect.
     */
    private String presenterTag = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //判断 单分屏幕
        getMultiWindowMode();
        super.onCreate(savedInstanceState);
        // initPresenterTag is read only once, here; the same value is used at destroy time.
        presenterTag = initPresenterTag();
    }


    /**
     * 判断单分屏幕的状态
     */
    @TargetApi(Build.VERSION_CODES.N)
    private void getMultiWindowMode() {
        // Below API N the shared isSplit flag is left untouched rather than reset, so it keeps any
        // value stored earlier.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            CommonData.getInstance().isSplit = isInMultiWindowMode();
        }
    }

    @Override
    public BTPresenter getPresenter() {
        // Builds a new BTPresenter with this activity as its view.
        return new BTPresenter(this);
    }

    /**
     * Subclasses supply the tag stored in presenterTag during onCreate and used again in
     * onDestroy.
     */
    public abstract String initPresenterTag();


    @Override
    public ThemeSwitchInfo getThemeInfo() {
        // Null here; subclasses override to supply theme data.
        return null;
    }

    @Override
    public String getThemeApkName() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The service is requested only while the screen is in the foreground; onPause withdraws
        // it, so the two calls stay paired.
        mPresenter.requestService(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.requestService(false);

    }


    @Override
    protected void onDestroy() {
        // The presenter is told with this screen's tag before the superclass's own teardown runs.
        mPresenter.onActivityDestroy(presenterTag);
        super.onDestroy();
    }


    /**
     * The BTView callbacks from here on do nothing by default; a subclass overrides just the ones
     * its screen needs.
     */
    @Override
    public void onVersionInfo(String versionInfo) {

    }

    @Override
    public void onDeviceMacInfo(String macInfo) {

    }

    @Override
    public void onBtNameInfo(String nameInfo) {

    }

    @Override
    public void onBtPinInfo(String pinInfo) {

    }

    @Override
    public void onBtUpgradeResult(int progress, boolean isComplete) {

    }

    @Override
    public void onAutoAnswerAndConnect(int autoAnswer, int autoConnect) {

    }

    @Override
    public void onSettingInfo(int autoSync, int deviceID) {

    }

    @Override
    public void onKeyDown(int keyCode, boolean special) {

    }

    @Override
    public void onCallTime(int time) {

    }

    @Override
    public void onPairResult(boolean result) {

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
    public void onContactDownLoadState(int state) {

    }

    @Override
    public void onBtContactData(ArrayList<TWContact> list) {

    }


    @Override
    public void onBtContactReturnStart() {

    }

    @Override
    public void onBtContactReturnEnd(int size) {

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
    public void onInCallRecord(String name, String number) {

    }

    @Override
    public void onOutCallRecord(String name, String number) {

    }

    @Override
    public void onMissCallRecord(String name, String number) {

    }

    @Override
    public void onCallStateInfo(int state, String name, String number) {

    }

    @Override
    public void onCallStateInfo2(int state, String name, String number) {

    }

    @Override
    public void onDeviceHFP(int hfpState) {

    }

    @Override
    public void onDeviceHFPInfo(int hfpState) {

    }

    @Override
    public void onPairInfo(int status, String name, String mac) {

    }

    @Override
    public void onDeviceSearch(int result, String name, String mac) {

    }

    @Override
    public void handlerID3Info(String track, String artist) {

    }

    @Override
    public void btMusicPlayState(boolean isplay) {

    }

    @Override
    public void notifyPhoneInfo(int signal, int battery) {

    }

    @Override
    public void controlBtMusic(int type) {

    }

    @Override
    public void onSourceChange(int source) {

    }

    @Override
    public void onRingState(int state) {

    }

    @Override
    public void onVoiceSwitch(int state) {

    }

    @Override
    public void onBTUpgradeFileLoad(String path, boolean loadSuccess) {

    }

    @Override
    public void onMuteState(boolean isMute) {

    }

    @Override
    public void onPairState(int result) {

    }
}
