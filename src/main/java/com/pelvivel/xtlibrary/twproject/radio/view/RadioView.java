package com.pelvivel.xtlibrary.twproject.radio.view;

import com.pelvivel.xtlibrary.twproject.radio.bean.FreqPs;
import com.pelvivel.xtlibrary.twproject.view.BaseView;

/**
 * Callbacks the radio presenter uses to push tuner and RDS state to its view.
 */
public interface RadioView extends BaseView {
    void onRadioFreq(int freq);

    void onRadioAF(boolean af);

    void onRadioTA(boolean ta);

    void onRadioPty(boolean pty);

    void onRadioST(boolean st);

    void onRadioREG(boolean reg);

    void onRadioKeyNumRecive(int keyNum);

    void onRadioCurrentPty(int pty);

    void onRadioSavePtyIndex(int index);

    void onRadioRdsTP(boolean tp);

    void onRadioRdsTA(boolean ta);

    void onRadioPsMsg(String psMsg);

    void onRadioCollectListItem(int item);

    void onRadioCollectList(FreqPs[] collectList);

    void onRadioCurrentSaveFreq(int freq);

    void onRdsViewState(boolean visible);

    /**
     * Reports the AM and FM frequency limits together with two step sizes.
     */
    void onAmFmMinMaxValue(int amMin, int amMax, int fmMin, int fmMax, int step1, int step2);

    /**
     * Region code followed by four values for that region.
     */
    void setRadioRegion(int region, int value1, int value2, int value3, int value4);

    void onRdsMsg(String rdsMsg);

    void onLocDx(int locDx);

    void onMuteState(boolean mute);

    void onChannelSetting(int channel);

    void showWorkSpaceScreen(int screen);

    void onBandValue(int band);
}
