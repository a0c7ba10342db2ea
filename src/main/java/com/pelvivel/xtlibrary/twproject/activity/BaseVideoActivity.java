/*
 * Abstract video screen base bound to VideoPresenter. It adds no lifecycle handling of its own,
 * returns null for theme info and theme APK name, and gives each VideoView callback an empty body,
 * so a subclass overrides only the playback, brake, source and key events its screen reacts to.
 */
package com.pelvivel.xtlibrary.twproject.activity;

import android.view.View;

import com.pelvivel.xtlibrary.twproject.theme.ThemeSwitchInfo;
import com.pelvivel.xtlibrary.twproject.video.bean.Record;
import com.pelvivel.xtlibrary.twproject.video.presenter.VideoPresenter;
import com.pelvivel.xtlibrary.twproject.video.view.VideoView;

public abstract class BaseVideoActivity extends XTActivity<VideoPresenter> implements VideoView {

    @Override
    public ThemeSwitchInfo getThemeInfo() {
        return null;
    }

    @Override
    public String getThemeApkName() {
        return null;
    }

    /**
     * Every VideoView callback from here down is a no-op until a subclass overrides it.
     */
    @Override
    public void onMediaName(String mediaVideoName) {

    }

    @Override
    public void onProgressBar(int intProgress, int intMax) {

    }

    @Override
    public void onPlayingState(Boolean playingState) {

    }

    @Override
    public void onCurrentCList(Record mCList) {

    }

    @Override
    public void onMediaView(View view) {

    }

    @Override
    public void onPlayCList(Record mPlayRecord) {

    }

    @Override
    public void setBrake(boolean brakeState) {

    }

    @Override
    public void onSource(int source) {

    }

    @Override
    public void onReverse(boolean isReverse) {

    }

    @Override
    public void onMovieKey(int keycode) {

    }

    @Override
    public void onShuffleRepeat(int ShuffleState) {

    }

    @Override
    public void onHomeChick() {

    }

    @Override
    public void onMuteState(boolean isMute) {

    }

    @Override
    public void onIsCollection(boolean isCollection) {

    }

}
