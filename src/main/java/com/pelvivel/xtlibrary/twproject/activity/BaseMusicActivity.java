/*
 * Abstract music screen base bound to MusicPresenter, returning null theme info and giving each
 * MusicView callback an empty body so subclasses override only what they display.
 */
package com.pelvivel.xtlibrary.twproject.activity;

import android.graphics.Bitmap;
import android.media.MediaPlayer;

import com.pelvivel.xtlibrary.twproject.music.bean.Record;
import com.pelvivel.xtlibrary.twproject.music.presenter.MusicPresenter;
import com.pelvivel.xtlibrary.twproject.music.view.MusicView;
import com.pelvivel.xtlibrary.twproject.theme.ThemeSwitchInfo;

import tv.danmaku.ijk.media.player.tw.TWMediaPlayer;

/**
 * 音乐BaseActivity
 */
public abstract class BaseMusicActivity extends XTActivity<MusicPresenter> implements MusicView {

    /**
     * Null theme info and theme APK name by default; subclasses override to supply them.
     */
    @Override
    public ThemeSwitchInfo getThemeInfo() {
        return null;
    }

    @Override
    public String getThemeApkName() {
        return null;
    }

    /**
     * Every MusicView callback below is a no-op until a subclass overrides it.
     */
    @Override
    public void onCurrMediaInfo(String ArtistName, String AlbumName, String TrackName, Bitmap AlbumArt, String path, String folder, int currentIndex) {

    }

    @Override
    public void onProgressBar(int intProgress, int intMax) {

    }

    @Override
    public void onPlayingState(Boolean isPlaying) {

    }

    @Override
    public void onCurrentCList(Record mCList) {

    }

    @Override
    public void onIsCollection(boolean isCollection) {

    }

    @Override
    public void onShuffleRepeat(int ShuffleState) {

    }

    @Override
    public void onMediaPlayer(MediaPlayer mMediaPlayer) {

    }

    @Override
    public void onIjkMediaPlayer(TWMediaPlayer mMediaPlayer) {

    }

    @Override
    public void onMuteState(boolean isMute) {

    }
}
