/*
 * Callback contract for music playback updates: play state, track details with path, folder and
 * index, shuffle/repeat mode, progress, favourite and mute flags, the favourite list record, and
 * the player object in use, either an android MediaPlayer or a TWMediaPlayer.
 */
package com.pelvivel.xtlibrary.twproject.music.view;

import android.graphics.Bitmap;
import android.media.MediaPlayer;

import com.pelvivel.xtlibrary.twproject.music.bean.Record;

import tv.danmaku.ijk.media.player.tw.TWMediaPlayer;

public interface MusicModelView {
    /**
     * Takes a primitive boolean, unlike the boxed Boolean in MusicView.
     */
    void onPlayingState(boolean isPlaying);
    /**
     * 显示歌名歌手
     */
    void onMediaInfo(String artist, String album, String title, Bitmap bitmap, String path, String folder, int index);

    /**
     * 当前在循环播放还是随机播放
     * */
    void onShuffleRepeat(int state);

    /**
     * 更新进度条
     * */
    void onProgressBar(int position,int duration);

    /**
     * 收藏按钮
     * */
    void onIsCollection(boolean bl);

    /**
     * 设置静音按钮的显示
     * */
    void onMuteState(boolean bl);

    /**
     *收藏列表显示
     * */
    void onCurrentCList(Record record);

    void onMediaPlayer(MediaPlayer mediaPlayer);

    /**
     * The parameter is the TWMediaPlayer player object, not a view.
     */
    void onIjkMediaPlayer(TWMediaPlayer mediaPlayer);
}
