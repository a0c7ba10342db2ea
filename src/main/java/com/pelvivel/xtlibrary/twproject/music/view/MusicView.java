/*
 * Music screen's view contract, extending BaseView, with the same updates as MusicModelView except
 * that track details arrive through onCurrMediaInfo and play state comes as a boxed Boolean.
 */
package com.pelvivel.xtlibrary.twproject.music.view;

import android.graphics.Bitmap;
import android.media.MediaPlayer;

import com.pelvivel.xtlibrary.twproject.music.bean.Record;
import com.pelvivel.xtlibrary.twproject.view.BaseView;

import tv.danmaku.ijk.media.player.tw.TWMediaPlayer;

public interface MusicView extends BaseView {

    /**
     * A Boolean may be null, and an implementation that unboxes it directly will throw
     * NullPointerException on a null value.
     */
    void onPlayingState(Boolean isPlaying);
    /**
     * 显示歌名歌手
     */
    void onCurrMediaInfo(String artist, String album, String title, Bitmap bitmap, String path, String folder, int index);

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

    void onIjkMediaPlayer(TWMediaPlayer mediaPlayer);
}
