/*
 * Gives music services a base that is a VideoView, so XTService registers it with the presenter.
 * Every callback here is empty, so subclasses override only the events they need. getPresenter
 * stays abstract, and each subclass must supply it.
 */
package com.pelvivel.xtlibrary.twproject.service;

import com.pelvivel.xtlibrary.twproject.video.bean.Record;
import com.pelvivel.xtlibrary.twproject.video.view.VideoView;

public abstract class BaseMusicService extends XTService implements VideoView {
    @Override
    public void onMediaName(String mediaName) {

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
    public void onPlayCList(Record mPlayCList) {

    }

    @Override
    public void setBrake(boolean isBRKP) {

    }

    @Override
    public void onSource(int mSource) {

    }

    @Override
    public void onReverse(boolean isreverse) {

    }

    @Override
    public void onMovieKey(int keycode) {

    }

    @Override
    public void onMuteState(boolean mVolumeMute) {

    }
}
