/*
 * Abstract third-party video screen base bound to ThridVideoPresenter, returning null theme info
 * and giving each ThridVideoView callback an empty body for subclasses to override.
 */
package com.pelvivel.xtlibrary.twproject.activity;

import com.pelvivel.xtlibrary.twproject.theme.ThemeSwitchInfo;
import com.pelvivel.xtlibrary.twproject.video.presenter.ThridVideoPresenter;
import com.pelvivel.xtlibrary.twproject.video.utils.MediaView;
import com.pelvivel.xtlibrary.twproject.video.view.ThridVideoView;

/**
 * 第三方视频BaseActivity
 */
public abstract class BaseThridVideoActivity extends XTActivity<ThridVideoPresenter> implements ThridVideoView {

    @Override
    public ThemeSwitchInfo getThemeInfo() {
        return null;
    }

    @Override
    public String getThemeApkName() {
        return null;
    }

    /**
     * Empty default callbacks; a subclass overrides only the playback events it handles.
     */
    @Override
    public void onMediaName(String mediaVideoName) {

    }

    @Override
    public void onProgressBar(int mProgress, int mDuration) {

    }

    @Override
    public void onPlayingState(Boolean mPlaying) {

    }


    @Override
    public void onMediaView(MediaView mMediaView) {

    }

    @Override
    public void setBrake(boolean brakeState) {

    }

    @Override
    public void setCompletion() {

    }
}
