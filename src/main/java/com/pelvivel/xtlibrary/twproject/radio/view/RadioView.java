/*
 * Declares the callbacks through which radio state reaches a view: frequency, RDS flags and text,
 * preset and collect lists, band limits and region, mute, channel and screen changes. It extends
 * BaseView, so XTService can register a service implementing it with its presenter.
 */
package com.pelvivel.xtlibrary.twproject.radio.view;

import com.pelvivel.xtlibrary.twproject.radio.bean.FreqPs;
import com.pelvivel.xtlibrary.twproject.view.BaseView;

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

    /**
     * Delivers the whole collected list as FreqPs entries at once, while onRadioCollectListItem
     * reports a single int.
     */
    void onRadioCollectList(FreqPs[] collectList);

    void onRadioCurrentSaveFreq(int freq);

    void onRdsViewState(boolean visible);

    /**
     * Reports the FM1, FM2 and AM frequency limits together.
     */
    void onAmFmMinMaxValue(int fm1Min, int fm1Max, int fm2Min, int fm2Max, int amMin, int amMax);

    /**
     * The current band's frequency range and config, followed by the band and the region.
     */
    void setRadioRegion(int freqMin, int freqMax, int freqConfig, int band, int region);

    void onRdsMsg(String rdsMsg);

    void onLocDx(int locDx);

    void onMuteState(boolean mute);

    void onChannelSetting(int channel);

    void showWorkSpaceScreen(int screen);

    void onBandValue(int band);
}
