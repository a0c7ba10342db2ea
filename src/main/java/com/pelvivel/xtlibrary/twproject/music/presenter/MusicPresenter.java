/*
 * Sits between a MusicView and a music model. Calls from the view, such as play, seek or opening a
 * list, are forwarded to the model. The model's reports come back through the MusicModelView
 * methods, which are relayed to the view only when one is attached. getModel picks the model
 * singleton from a system property and records that choice in isIjkMode. onCreate registers this
 * presenter with the model before starting it, so the model has somewhere to report from its first
 * call.
 */
package com.pelvivel.xtlibrary.twproject.music.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.SystemProperties;

import com.pelvivel.xtlibrary.twproject.interfaces.IMusicCallBackInterface;
import com.pelvivel.xtlibrary.twproject.music.bean.MusicName;
import com.pelvivel.xtlibrary.twproject.music.bean.Record;
import com.pelvivel.xtlibrary.twproject.music.model.BaseMusicMode;
import com.pelvivel.xtlibrary.twproject.music.model.MusicIjkModel;
import com.pelvivel.xtlibrary.twproject.music.model.MusicModel;
import com.pelvivel.xtlibrary.twproject.music.view.MusicModelView;
import com.pelvivel.xtlibrary.twproject.music.view.MusicView;
import com.pelvivel.xtlibrary.twproject.presenter.BasePresenter;

import tv.danmaku.ijk.media.player.tw.TWMediaPlayer;

public class MusicPresenter extends BasePresenter<MusicView, BaseMusicMode> implements MusicModelView {
    private static final String TAG = "MusicPresenter";
    /**
     * Set only by getModel and read by onCreate, so onCreate passes the correct mode only if
     * getModel has already run.
     */
    boolean isIjkMode = false;
    /**
     * Supplied only by the two-argument constructor; the one-argument constructor leaves it null.
     */
    public IMusicCallBackInterface callBackInterface;

    public MusicPresenter(Context context) {
        super(context);
    }

    public MusicPresenter(Context context, IMusicCallBackInterface callBackInterface) {
        super(context);
        this.callBackInterface = callBackInterface;
    }

    @Override
    public BaseMusicMode getModel() {
        // If the property is 1, the flag is true and the ijk model singleton is used. If it is
        // unset, it reads as the default 0 and MusicModel is chosen.
        isIjkMode = SystemProperties.getInt("persist.media.type", 0) == 1;
        if (isIjkMode) {
            return MusicIjkModel.getInstant();
        } else {
            return MusicModel.getInstant();
        }
    }

    public void onCreate() {
        // Registering the view callback before onCreate lets the model report from its first call.
        mModel.setmMsuicModelView(this);
        // On API 19 the comparison gives true; on API 21 and above it gives false.
        mModel.onCreate(mContext, Build.VERSION.SDK_INT <= 19, isIjkMode);
    }

    public void getRecord() {
        mModel.getRecord();
    }

    public void onResume() {
        mModel.onResume();
    }

    public void onPause() {
        mModel.onPause();
    }

    @Override
    public void onDestroy() {
        mModel.onDestory();
    }

    @Override
    public void onCurrentCList(Record mCList) {
        // Each relay below returns without effect when get() is null, so reports that arrive while
        // no view is attached are dropped.
        if (get() != null)
            get().onCurrentCList(mCList);
    }

    @Override
    public void onProgressBar(int mCurrentPos, int duration) {
        if (get() != null)
            get().onProgressBar(mCurrentPos, duration);
    }

    @Override
    public void onMediaInfo(String ArtistName, String AlbumName, String TrackName, Bitmap AlbumArt,
                            String path, String folder, int mCurrentIndex) {
        // The view-side method has a different name, onCurrMediaInfo, from this callback; the
        // arguments pass through unchanged.
        if (get() != null)
            get().onCurrMediaInfo(ArtistName, AlbumName, TrackName, AlbumArt, path, folder, mCurrentIndex);
    }

    @Override
    public void onPlayingState(boolean isPlayingState) {
        if (get() != null)
            get().onPlayingState(isPlayingState);
    }

    @Override
    public void onIsCollection(boolean isCollection) {
        if (get() != null)
            get().onIsCollection(isCollection);
    }

    @Override
    public void onShuffleRepeat(int mRepeat) {
        if (get() != null)
            get().onShuffleRepeat(mRepeat);
    }

    @Override
    public void onMediaPlayer(MediaPlayer mMediaPlayer) {
        if (get() != null)
            get().onMediaPlayer(mMediaPlayer);
    }

    @Override
    public void onIjkMediaPlayer(TWMediaPlayer mIjkMediaPlayer) {
        if (get() != null)
            get().onIjkMediaPlayer(mIjkMediaPlayer);
    }

    /**
     * The play mode travels to the model's onShowRepeat; any change comes back through
     * onShuffleRepeat.
     */
    public void updatePlayMode(int mCurrentMode) {
        mModel.onShowRepeat(mCurrentMode);
    }

    /**
     * Returns nothing itself, so any refreshed details reach the view only through the relay
     * callbacks above.
     */
    public void getMediaInfo() {
        mModel.updateInfo();
    }

    public void openPlayList() {
        mModel.openPlayList();
    }

    public void openSDList() {
        mModel.openSDList();
    }

    public void openiNandList() {
        mModel.openiNandList();
    }

    public void openUSBList() {
        mModel.openUSBList();
    }

    public void openCollectList() {
        mModel.openCollectList();
    }

    public void setListItemPosition(int position) {
        mModel.setListItemPosition(position);
    }

    public void setCollectionItem(MusicName mMusicName, boolean isCollection) {
        mModel.setCollectionItem(mMusicName, isCollection);
    }

    public void nextMusic() {
        mModel.nextMusic();
    }

    public void prevMusic() {
        mModel.prevMusic();
    }

    public void seekTo(int pos) {
        mModel.seekTo(pos);
    }

    /**
     * Uses the view-facing name musicPlay, which maps to the model's playMusic; musicPause maps to
     * pauseMusic in the same way.
     */
    public void musicPlay() {
        mModel.playMusic();
    }

    public void musicPause() {
        mModel.pauseMusic();
    }

    public void setfwd() {
        mModel.setfwd();
    }

    public void setrew() {
        mModel.setrew();
    }

    public void setCollection() {
        mModel.setCollection();
    }

    @Override
    public void onMuteState(boolean mIsMute) {
        if (get() != null)
            get().onMuteState(mIsMute);
    }

    public void setMuteState() {
        // This is the only forwarding method that guards against a null model. The others throw
        // NullPointerException if mModel is unset.
        if (mModel != null) {
            mModel.setMuteState();
        }
    }

    public void updateInandFiles() {
        mModel.updateInandFiles();
    }

    public void setURL(String url) {
        mModel.setURL(url);
    }
}
