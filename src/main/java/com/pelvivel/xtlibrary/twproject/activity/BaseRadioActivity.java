/*
 * Abstract radio screen base that ties a RadioPresenter to the activity lifecycle and gives each
 * RadioView callback an empty body. After the superclass finishes onCreate, it reads the
 * subclass's tag and registers it with the presenter; resume and pause switch the presenter's
 * service request on and off, and destroy releases the same tag. Theme info and theme APK name
 * return null.
 */
package com.pelvivel.xtlibrary.twproject.activity;

import android.os.Bundle;

import com.pelvivel.xtlibrary.twproject.radio.bean.FreqPs;
import com.pelvivel.xtlibrary.twproject.radio.presenter.RadioPresenter;
import com.pelvivel.xtlibrary.twproject.radio.view.RadioView;
import com.pelvivel.xtlibrary.twproject.theme.ThemeSwitchInfo;

/**
 * 电台BaseActivity
 */
public abstract class BaseRadioActivity extends XTActivity<RadioPresenter> implements RadioView {

    /**
     * Tag used to register and later release this screen with the presenter; empty until onCreate
     * sets it.
     */
    private String presenterTag = "";

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenterTag = initPresenterTag();
        // mPresenter is used right after super.onCreate, so the superclass must have created it by
        // then; the same tag is released in onDestroy.
        mPresenter.onActivityCreate(presenterTag);

    }

    /**
     * Subclasses supply the tag read once during onCreate.
     */
    public abstract String initPresenterTag();

    @Override
    public RadioPresenter getPresenter() {
        // Builds a new RadioPresenter with this activity as its view.
        return new RadioPresenter(this);
    }

    @Override
    public ThemeSwitchInfo getThemeInfo() {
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
        // Releases the tag registered in onCreate before the superclass's own teardown runs.
        mPresenter.onActivityDestroy(presenterTag);
        super.onDestroy();
    }

    /**
     * RadioView callbacks below do nothing by default; a subclass overrides those its screen
     * shows.
     */
    @Override
    public void onLocDx(int mLocDx) {

    }

    @Override
    public void onRadioFreq(int mTheFreq) {

    }

    @Override
    public void onRadioRdsTA(boolean mTA) {

    }

    @Override
    public void onRadioRdsTP(boolean mTP) {

    }

    @Override
    public void onBandValue(int band) {

    }

    @Override
    public void onRadioREG(boolean mReg) {

    }

    @Override
    public void onRadioTA(boolean mTa) {

    }

    @Override
    public void onRadioAF(boolean mSeekRds) {

    }

    @Override
    public void onRadioST(boolean mst) {

    }

    @Override
    public void onRadioCollectList(FreqPs[] mRec) {

    }

    @Override
    public void onRdsMsg(String mTrans) {

    }

    @Override
    public void onRdsViewState(boolean visible) {

    }

    @Override
    public void showWorkSpaceScreen(int index) {

    }

    @Override
    public void setRadioRegion(int freqMin, int freqMax, int freqConfig, int band, int region) {

    }

    @Override
    public void onRadioPsMsg(String mPs) {

    }

    @Override
    public void onRadioCurrentPty(int mPtyIndexCurrent) {

    }

    @Override
    public void onRadioCurrentSaveFreq(int mSaveFreq) {

    }

    @Override
    public void onRadioCollectListItem(int vSelect) {

    }

    @Override
    public void onRadioKeyNumRecive(int mKeyIndex) {

    }

    @Override
    public void onRadioPty(boolean mPtyState) {

    }

    @Override
    public void onRadioSavePtyIndex(int mPtyIndexSave) {

    }

    @Override
    public void onChannelSetting(int index) {

    }

    @Override
    public void onMuteState(boolean isMute) {

    }

    @Override
    public void onAmFmMinMaxValue(int fm1Min, int fm1Max, int fm2Min, int fm2Max, int amMin, int amMax) {

    }

}
