/*
 * Callback contract, extending BaseView, through which radio state reaches the screen: frequency,
 * PS and RDS text, on/off flags, saved-frequency and PTY selections, band and region limits, sound
 * channel and mute state. RadioPresenter implements it and forwards each call unchanged to its
 * attached RadioView.
 */
package com.pelvivel.xtlibrary.twproject.radio.model;

import com.pelvivel.xtlibrary.twproject.radio.bean.FreqPs;
import com.pelvivel.xtlibrary.twproject.view.BaseView;

public interface RadioModelView extends BaseView{
    /**
     * 显示频率
     */
    void onRadioFreq(int freq);

    /**
     * 显示PS
     */
    void onRadioPsMsg(String ps);

    void onRadioREG(boolean reg);

    void onRadioTA(boolean ta);

    void onRadioAF(boolean af);

    void onRadioST(boolean st);

    void onRadioRdsTA(boolean rdsTa);

    void onRadioRdsTP(boolean isTranfer);

    void onRadioCurrentSaveFreq(int current);

    void onRadioKeyNumRecive(int key);

    void onRadioCollectList(FreqPs[] list);

    void onRadioPty(boolean isShow);

    void onRadioCurrentPty(int current);

    void onRadioSavePtyIndex(int current);

    void onRadioCollectListItem(int index);

    /**
     * 声音通道
     */
    void onChannelSetting(int source);

    void showWorkSpaceScreen(int num);

    /**
     * 设置区域
     */
    void setRadioRegion(int freqMin, int freqMax, int freqConfig, int band, int region);

    void onLocDx(int locDx);

    void onBandValue(int band);

    void onRdsViewState(boolean mRDS);

    /**
     * The six limits come in pairs with the minimum before the maximum: fm1, then fm2, then am.
     */
    void onAmFmMinMaxValue(int fm1Min,int fm1Max,int fm2Min,int fm2Max,int amMin,int amMax);

    /**
     * 静音状态
     * @param isMute
     */
    void onMuteState(boolean isMute);

    void onRdsMsg(String msg);
}
