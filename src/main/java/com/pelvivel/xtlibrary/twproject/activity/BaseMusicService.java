/*
 * Abstract music service base on XTService with MusicPresenter; it adds no lifecycle handling and
 * gives each MusicView callback an empty body, so a background service can listen for just the
 * playback events it needs.
 */
package com.pelvivel.xtlibrary.twproject.activity;

import android.graphics.Bitmap;
import android.media.MediaPlayer;

import com.pelvivel.xtlibrary.twproject.music.bean.Record;
import com.pelvivel.xtlibrary.twproject.music.presenter.MusicPresenter;
import com.pelvivel.xtlibrary.twproject.music.view.MusicView;
import com.pelvivel.xtlibrary.twproject.service.XTService;

import tv.danmaku.ijk.media.player.tw.TWMediaPlayer;

/**
 * 音乐BaseService
 */
public abstract class BaseMusicService extends XTService<MusicPresenter> implements MusicView {

    /**
     * No-op defaults start here; a subclass overrides only the callbacks it handles.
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
