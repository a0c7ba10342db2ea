/*
 * Runs video playback for the video screen around three shared pieces: a MediaView player, a
 * static TWVideo connection that holds the playlists, indices and mode flags, and a Handler that
 * processes both local requests and the values TWVideo delivers. onCreate opens the connection,
 * registers the handler and resumes the saved slot. onResume records service 9 and queues a
 * delayed START that seeks and plays. onDestory saves state and closes the connection. Next and
 * prev requests, track completion and incoming source, brake, mute, mount and key messages all
 * pass through the handler, while a self-rescheduling PROGRESS message pushes position and percent
 * once a second. Track choice always goes through current(), which walks the play-order array
 * mRPlaylist and calls play() on each slot until one succeeds.
 */
package com.pelvivel.xtlibrary.twproject.video.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.pelvivel.xtlibrary.twproject.presenter.BasePresenter;
import com.pelvivel.xtlibrary.twproject.utils.MediaScan;
import com.pelvivel.xtlibrary.twproject.video.bean.LName;
import com.pelvivel.xtlibrary.twproject.video.bean.Record;
import com.pelvivel.xtlibrary.twproject.video.utils.CollectionUtils;
import com.pelvivel.xtlibrary.twproject.video.utils.MediaView;
import com.pelvivel.xtlibrary.twproject.video.utils.SPUtils;
import com.pelvivel.xtlibrary.twproject.video.utils.TWVideo;
import com.pelvivel.xtlibrary.twproject.video.view.VideoModelView;

/**
 * Player model that the presenter drives through the BaseVideoMode overrides. View callbacks go to
 * the static mVideoModelView and playback state lives in the static mTW, so every instance shares
 * both, including the one from getInstant().
 */
public class VideoModel<P extends BasePresenter> extends BaseVideoMode {
    /**
     * Message id that requestService() uses to write the requested service value to TWVideo; the
     * same value is kept in mService.
     */
    private static final int REQUEST_SERVICE = 40448;
    private static final String TAG = "VideoModel";
    private Context mContext;

    /**
     * Set only by the error listener just before it calls nextVideo(), which consumes it; while it
     * is set, the next nextVideo() call does nothing.
     */
    private boolean isError = false;

    /**
     * A new player is created on each onCreate(); every playback, seek and volume call in this
     * class goes through it, so onCreate must run before any other method.
     */
    public MediaView mMediaPlayer = null;

    /**
     * Static, so setmVideoModelView on any instance replaces the view for all of them; it must be
     * set before onCreate, because resuming a track there already calls the view.
     */
    private static VideoModelView mVideoModelView;
    /**
     * Opened in onCreate only when null and reset to null in onDestory, so a later onCreate
     * reopens it and registers the handler again.
     */
    private static TWVideo mTW = null;

    /**
     * Ids for messages this class posts to itself; their values differ from the TWVideo ids below,
     * so one switch in mHandler can route both.
     */
    private static final int PROGRESS = 65281;
    private static final int NEXT = 65282;
    private static final int PREV = 65283;
    private static final int START = 65284;
    private static final int UPDATE_INAND_FILRS = 65285;
    /**
     * Ids of messages that arrive from TWVideo through the handler registered in onCreate;
     * onResume also writes 255 under three of them.
     */
    private static final int RETURN_SRC = 769;
    private static final int RETURN_GEAR =  513;
    private static final int RETURN_PRK =  33281;
    private static final int RETURN_BRAKE =  517;
    private static final int RETURN_MUTE =  515;
    private static final int RETURN_MOVIE = 40457;
    private static final int UPDATE_VIEW = 40454;
    private static final int RETURN_MOUNT = 40479;
    private static final int REVERSE =  40476;

    /**
     * Created lazily by getInstant(); the public constructor still allows other instances, which
     * share the static view and TWVideo.
     */
    private static VideoModel videoModel=null;
    public VideoModel() {}

    @Override
    public void setmVideoModelView(VideoModelView videoPresenter) {
        this.mVideoModelView = videoPresenter;
    }
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static VideoModel getInstant() {
        if (videoModel == null){
            videoModel =  new VideoModel();
        }
        return videoModel;
    }
    /**
     * Registration happens only when mTW is null, so repeated onCreate calls without onDestory
     * keep a single handler under TAG. The player is rebuilt each time and wired to the completion
     * and error listeners before any track is loaded.
     */
    @Override
    public void onCreate(Context context, boolean isSdkIntL,boolean isIjkMode) {
        mContext = context;
        if (mTW == null) {
            mTW = TWVideo.open(isSdkIntL,false,context);
            mTW.addHandler(TAG,mHandler);
        }

        mMediaPlayer = new MediaView(mContext);
        mMediaPlayer.setOnCompletionListener(completionListener);
        mMediaPlayer.setOnErrorListener(errorListener);
        // Resumes at slot mCurrentRIndex with offset mCurrentPos; when the order array is null or
        // empty, nothing plays.
        current(mTW.mCurrentPos, false);

        CollectionUtils.getCollectionVideoList(context, mTW.mLikeVideo);
    }

    /**
     * Service 137 fails START's test, because 137 & 0x8F = 137, which is not 9, so a START still
     * being handled would not play. START and PROGRESS are also removed, so no ticks run while
     * paused.
     */
    @Override
    public void onPause() {
        requestService(137);
        mHandler.removeMessages(START);
        mHandler.removeMessages(PROGRESS);
    }

    @Override
    public void onRestart() { }

    /**
     * Records service 9, which passes START's test (9 & 0x8F = 9), and restores full volume. START
     * fires after 1000 ms; an onPause within that second removes it before it plays.
     */
    @Override
    public void onResume() {
        CollectionUtils.getCollectionVideoList(mContext, mTW.mLikeVideo);
        //请求播放
        requestService(9);
        duck(false);

        mTW.write(RETURN_SRC, 255);
        mTW.write(RETURN_BRAKE, 255);
        mTW.write(RETURN_MUTE, 255);

        mHandler.removeMessages(START);
        mHandler.sendEmptyMessageDelayed(START, 1000);

    }



    /**
     * State is saved first because saveData reads mTW fields. After close, mTW is null, so methods
     * that read it need onCreate to run again.
     */
    @Override
    public void onDestory() {
        saveData();
        mMediaPlayer.setVisibility(View.GONE);
        mMediaPlayer.stopPlayback();
        mTW.removeHandler(TAG);
        mTW.requestSource(false);
        mTW.close();
        mTW = null;
    }

    /**
     * Last value passed to requestService. START plays only when this value, masked with 0x8F,
     * equals 9; the mount handler requires exactly 9.
     */
    private int mService = 0;

    private void requestService(int activity) {
        mService = activity;
        mTW.write(REQUEST_SERVICE, activity);
    }

    private int getService() {
        return mService;
    }

    /**
     * Returns the name at mCurrentIndex in the playlist record, or an empty string when the index
     * is not below mCLength; the index must not be negative.
     */
    private String getFileName() {
        if(mTW.mCurrentIndex < mTW.mPlaylistRecord.mCLength) {
            return mTW.mPlaylistRecord.mLName[mTW.mCurrentIndex].mName;
        }
        return "";
    }
    /**
     * Stores path, index, position, shuffle and repeat under the VIDEO_DATA preference name. It is
     * called from play(), onDestory and key code 2, so every successful track change writes these
     * values.
     */
    private void saveData() {
        SPUtils.setStringPref(mContext, "VIDEO_DATA", SPUtils.mCurrentAPath, mTW.mCurrentAPath);
        SPUtils.setIntPref(mContext, "VIDEO_DATA", SPUtils.mCurrentIndex, mTW.mCurrentIndex);
        SPUtils.setIntPref(mContext, "VIDEO_DATA", SPUtils.mCurrentPos, mTW.mCurrentPos);
        SPUtils.setIntPref(mContext, "VIDEO_DATA", SPUtils.mShuffle, mTW.mShuffle);
        SPUtils.setIntPref(mContext, "VIDEO_DATA", SPUtils.mRepeat, mTW.mRepeat);

    }

    /**
     * Clamps negative duration and position to 0, then computes a percent only when duration is
     * positive and the position does not exceed it; otherwise the percent is 0. Example: 30000 of
     * 120000 ms gives 25, which is sent as 25 | 128 = 153 while playing. UPDATE_VIEW then
     * refreshes the whole view.
     */
    private void notifyChange() {
        int duration = mMediaPlayer.getDuration(); //current total duration
        int currentTime = mMediaPlayer.getCurrentPosition();
        if (duration < 0) {
            duration = 0;
        }
        if (currentTime < 0) {
            currentTime = 0;
        }
        int progress = 0;
        if (duration > 0) {
            if (currentTime <= duration) {
                progress = (100 * currentTime / duration);
            }
        }


        // A percent of at most 100 fits in the 7 bits of 0x7f (127), so the mask never cuts a
        // valid value; bit 7 carries the playing flag, and the same byte goes out under two ids.
        mTW.write(40704, 9, ((isPlaying() ? 128 : 0) | (progress & 0x7f)));
        mTW.write(771, 9, ((progress & 0x7f) | (!isPlaying() ? 0 : 128)));
        mHandler.sendEmptyMessage(UPDATE_VIEW);
    }

    private boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    /**
     * Halves both channel volumes when ducking and restores 1.0 otherwise; key codes 7 and 8 and
     * onResume call it.
     */
    private void duck(boolean ducking) {
        if (ducking) {
            mMediaPlayer.setVolume(0.5f, 0.5f);
        } else {
            mMediaPlayer.setVolume(1.0f, 1.0f);
        }
    }

    /**
     * Number of error timestamps kept. mHints holds them oldest first, and a zero in the last slot
     * means no recent error.
     */
    private int mHintsLengh = 7;
    private long[] mHints = new long[mHintsLengh];
    /**
     * Always returns true, so MediaPlayer treats the error as handled and does not also call the
     * completion listener for it.
     */
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mVideoModelView.onPlayingState(false);
            // Error storm detection, with one timestamp slot per recent error. The first error
            // only records its time. Each further error within 700 ms of the previous one shifts
            // the window and appends the new time. Once the window is full and the oldest entry is
            // no more than 5 s old, the burst ends without a skip. A gap longer than 700 ms resets
            // the window.
            if (mHints[mHints.length - 1] > 0) {
                if (SystemClock.uptimeMillis() - mHints[mHints.length - 1] <= 700) {
                    System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);
                    mHints[mHints.length - 1] = SystemClock.uptimeMillis();
                    if (SystemClock.uptimeMillis() - mHints[0] <= 5000) {
                        mHints = new long[mHintsLengh];
                        // isError is set before nextVideo(), which clears it and returns without
                        // queueing NEXT, so later next/prev requests work again.
                        isError = true;
                        nextVideo();
                    }
                } else {
                    mHints = new long[mHintsLengh];
                }
            } else {
                mHints[mHints.length - 1] = SystemClock.uptimeMillis();
            }
            return true;
        }
    };

    /**
     * True when neither NEXT nor PREV is queued, so rapid presses leave at most one pending skip.
     */
    private boolean hasNoMessagesNP() {
        return !mHandler.hasMessages(NEXT) && !mHandler.hasMessages(PREV);
    }

    /**
     * Consumes the error flag first: when it is set, this call clears it and does nothing.
     * Otherwise it queues NEXT, which steps only while mTW.mSource is 9.
     */
    @Override
    public void nextVideo() {
        if (isError) {
            isError = false;
            return;
        }
        if (hasNoMessagesNP()) {
            mHandler.sendEmptyMessage(NEXT);
        }
    }

    /**
     * Queues PREV unless a skip is already pending; unlike nextVideo it ignores isError.
     */
    @Override
    public void prevVideo() {
        if (hasNoMessagesNP()) {
            mHandler.sendEmptyMessage(PREV);
        }
    }

    /**
     * Does nothing while already playing. Otherwise it requests the source from TWVideo, starts
     * the player, restarts the one-second PROGRESS loop and publishes the new state at once
     * through notifyChange.
     */
    @Override
    public void videoPlay() {
        if (!isPlaying()) {
            mTW.requestSource(true);
            mMediaPlayer.start();
            mHandler.removeMessages(PROGRESS);
            mHandler.sendEmptyMessageDelayed(PROGRESS, 1000);
            notifyChange();
        }
    }

    /**
     * Stores the position in mTW.mCurrentPos before pausing, so a later START or current() can
     * resume there; PROGRESS stops until videoPlay runs.
     */
    @Override
    public void videoPause() {
        if (isPlaying()) {
            mTW.mCurrentPos = mMediaPlayer.getCurrentPosition();
            mMediaPlayer.pause();
            mHandler.removeMessages(PROGRESS);
            notifyChange();
        }
    }

    /**
     * Forwards the value to TWVideo under id 267 with argument 1; local state is unchanged.
     */
    @Override
    public void setBrakeSetting(int value) {
        mTW.write(267,  1, value);
    }

    /**
     * Writes 2 and 3 with a null payload under the RETURN_GEAR id; local state is unchanged.
     */
    @Override
    public void setMuteState() {
        mTW.write(RETURN_GEAR, 2, 3, null);
    }

    /**
     * Last list button counted by isContinuousClick: 1 for SD, 2 for USB, 4 for liked. It stays -1
     * until one is pressed.
     */
    private int onclick = -1;

    @Override
    public void getRecord() {
        mTW.initRecord();
    }

    /**
     * Maps view modes 0, 1 and 2 to the shuffle/repeat pairs (0,1), (0,2) and (1,1), the inverse
     * of getShuffleRepeat. Modes 0 and 2 rebuild the play order from mCurrentIndex. Mode 1 keeps
     * the order, because with repeat 2 _next and _prev leave the slot alone and replay the same
     * track. Any other value changes nothing, but the view still receives the current mode.
     */
    @Override
    public void onShowRepeat(int repeat) {
        switch (repeat){
            case 0:
                mTW.mShuffle = 0;
                mTW.mRepeat = 1;
                mTW.toRPlaylist(mTW.mCurrentIndex);
                break;
            case 1:
                mTW.mShuffle = 0;
                mTW.mRepeat = 2;
                break;
            case 2:
                mTW.mShuffle = 1;
                mTW.mRepeat = 1;
                mTW.toRPlaylist(mTW.mCurrentIndex);
                break;
        }

        mVideoModelView.onShuffleRepeat(getShuffleRepeat());

    }

    /**
     * Returns -1 for any pair onShowRepeat never sets, such as repeat 0.
     */
    private int getShuffleRepeat(){
        if (mTW.mShuffle == 0 && mTW.mRepeat == 1) {
            return 0;
        }else if (mTW.mShuffle == 0 && mTW.mRepeat == 2){
            return 1;
        }else if (mTW.mShuffle == 1 && mTW.mRepeat == 1){
            return 2;
        }else {
            return -1;
        }

    }

    /**
     * Adds or removes by path only when the path is non-empty, then saves the list. The view's
     * liked flag is then recomputed for the current track, not for the given name. While the liked
     * list (mIndex 4) is shown, openCollectList rebuilds it so the change appears at once.
     */
    @Override
    public void setCollectionItem(LName name , boolean isLike) {
        if(!TextUtils.isEmpty(name.mPath)) {
            if (!isLike) {
                CollectionUtils.removeVideoFromCollectionList(name.mPath, mTW.mLikeVideo);
            } else {
                CollectionUtils.addVideoToCollectionList(name, mTW.mLikeVideo);
            }
            CollectionUtils.saveCollectionVideoList(mContext, mTW.mLikeVideo);
        }
        mVideoModelView.onIsCollection(CollectionUtils.itBeenCollected(mContext, mTW.mCurrentAPath, mTW.mLikeVideo));
        if(mTW.mCList.mIndex == 4){
            openCollectList();
        }

    }

    /**
     * Toggles the current track: removes it when it is already liked, otherwise adds a new LName
     * built from the playlist entry at mCurrentIndex. The view gets the expected state right away
     * and again after saving, from a fresh lookup.
     */
    @Override
    public void setCollection() {
        if (!TextUtils.isEmpty(mTW.mCurrentAPath)) {
            if (CollectionUtils.itBeenCollected(mContext, mTW.mCurrentAPath, mTW.mLikeVideo)) {
                CollectionUtils.removeVideoFromCollectionList(mTW.mCurrentAPath, mTW.mLikeVideo);
                mVideoModelView.onIsCollection(false);
            } else {
                CollectionUtils.addVideoToCollectionList(new LName(getFileName() ,getFilePath()), mTW.mLikeVideo);
                mVideoModelView.onIsCollection(true);
            }
            CollectionUtils.saveCollectionVideoList(mContext, mTW.mLikeVideo);
            mVideoModelView.onIsCollection(CollectionUtils.itBeenCollected(mContext, mTW.mCurrentAPath, mTW.mLikeVideo));
        }

    }


    /**
     * Path of the playlist entry at mCurrentIndex, or null when the index is not below mCLength,
     * whereas getFileName returns an empty string in that case.
     */
    public String getFilePath(){
        if (mTW.mCurrentIndex < mTW.mPlaylistRecord.mCLength) {
            return mTW.mPlaylistRecord.mLName[mTW.mCurrentIndex].mPath;
        }
        return null;

    }

    /**
     * Scans /sdcard/iNand on a new thread, then queues UPDATE_INAND_FILRS 5 s later, so the record
     * reload runs on the handler's thread rather than the worker's.
     */
    @Override
    public void updateInandFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new MediaScan().scanMedia("/sdcard/iNand");
                mHandler.removeMessages(UPDATE_INAND_FILRS);
                mHandler.sendEmptyMessageDelayed(UPDATE_INAND_FILRS, 5000);
            }
        }).start();

    }

    /**
     * Bound to the looper of the thread that constructs this object. Any exception in a case is
     * logged and dropped. Returning false lets Handler.handleMessage run as well, which does
     * nothing in a plain Handler.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        @SuppressLint("SdCardPath")

        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // The delayed resend at the end keeps this loop ticking every second even
                    // while paused, until videoPause, stop or onPause removes it.
                    case PROGRESS:
                        if (isPlaying()) {

                            int duration = mMediaPlayer.getDuration(); //ms
                            int currentTime = mMediaPlayer.getCurrentPosition();
                            mTW.mCurrentPos = currentTime;
                            if (duration < 0) {
                                duration = 0;
                            }
                            if (currentTime < 0) {
                                currentTime = 0;
                            }
                            // Position past the end is treated as a transient state and this tick
                            // is dropped; the next one is still queued.
                            if (currentTime > duration) {
                                mHandler.removeMessages(PROGRESS);
                                mHandler.sendEmptyMessageDelayed(PROGRESS, 1000);
                                return true;
                            }

                            // Splits milliseconds into hours, minutes and seconds, with hours
                            // taken mod 24. Example: 3725000 ms gives s = 3725, m = 62, h = 1,
                            // then s = 5 and m = 2, packed as (1 << 16) | (2 << 8) | 5 = 66053.
                            int s = currentTime/1000;
                            int m = s/60;
                            int h = m/60;
                            s = s%60;
                            m = m%60;
                            h = h%24;
                            mTW.mCurrentPos = currentTime;
                            mVideoModelView.onProgressBar(mTW.mCurrentPos ,duration);

                            // A duration of 0 reaches here only when the current time is also 0,
                            // which counts as 0 %.
                            int progress = duration > 0 ? currentTime*100/duration : 0;
                            // Passes 1, the 1-based track number, the playlist length, the packed
                            // time and the percent to TWVideo.media.
                            mTW.media(1, mTW.mCurrentIndex + 1, mTW.mPlaylistRecord.mCLength, (h << 16) | (m << 8) | s, progress);
                            mTW.write(40704, 9, ((isPlaying() ? 128 : 0) | (progress & 0x7f)));
                            mTW.write(771, 9, ((progress & 0x7f) | (!isPlaying() ? 0 : 128)));

                        }
                        mVideoModelView.onPlayingState(isPlaying());
                        mHandler.removeMessages(PROGRESS);
                        mHandler.sendEmptyMessageDelayed(PROGRESS, 1000);
                        break;
                    // Masking with 0x8F keeps bits 0 to 3 and bit 7, so service 9 passes and 137
                    // does not. Only then does it seek to the saved position, play and show the
                    // player.
                    case START:
                        if ((getService() & 0x8F) == 9) {
                            seekTo(mTW.mCurrentPos);
                            videoPlay();
                            mMediaPlayer.setVisibility(View.VISIBLE);
                        }

                        break;
                    case RETURN_GEAR:
                    case RETURN_PRK:
                        // An arg2 of 16 triggers the view's home callback; for both ids a non-zero
                        // arg1 sets the brake flag.
                        if (msg.arg2 == 16) {
                            mVideoModelView.onHomeChick();
                        }
                        mTW.mBrake = msg.arg1 != 0;
                        mVideoModelView.setBrake(mTW.mBrake);
                        break;
                    case RETURN_BRAKE:
                        mTW.mBrake = msg.arg1 != 0;
                        mVideoModelView.setBrake(mTW.mBrake);
                        break;
                    case RETURN_MUTE:
                        // Only the sign bit of arg1 is tested, so any negative arg1 reports true.
                        mVideoModelView.onMuteState((msg.arg1 & Integer.MIN_VALUE) == Integer.MIN_VALUE);
                        break;
                    case NEXT:
                        // Skips apply only while mTW.mSource is 9, which RETURN_SRC keeps current;
                        // otherwise the queued request is dropped.
                        if (mTW.mSource == 9) {
                            _next();
                        }
                        break;
                    case PREV:
                        if (mTW.mSource == 9) {
                            _prev();
                        }
                        break;
                    case RETURN_MOVIE:
                        // The view receives every key code first; codes 1 to 10 then act here, and
                        // any other code only reaches the view.
                        mVideoModelView.setMovieKey(msg.arg1);
                        switch (msg.arg1) {
                            // Code 1 toggles between play and pause. Code 5 only plays. Code 6
                            // only pauses and also cancels a pending START, so a resume in
                            // progress does not restart playback.
                            case 1:
                                if (!isPlaying()) {
                                    videoPlay();
                                    break;
                                }
                                videoPause();
                                break;
                            case 2:
                                saveData();
                                break;
                            case 3:
                                nextVideo();
                                break;
                            case 4:
                                prevVideo();
                                break;
                            case 5:
                                if (!isPlaying()) {
                                    videoPlay();
                                    break;
                                }
                                break;
                            case 6:
                                if (isPlaying()) {
                                    videoPause();
                                }
                                mHandler.removeMessages(START);
                                break;
                            case 7:
                                duck(true);
                                break;
                            case 8:
                                duck(false);
                                break;
                            case 9:
                                ffwd();
                                break;
                            case 10:
                                rew();
                                break;
                        }
                        break;
                    case UPDATE_VIEW:
                        mHandler.removeMessages(UPDATE_VIEW);
                        updateMediaInfo();
                        break;
                    case UPDATE_INAND_FILRS:
                        // Runs 5 s after the scan in updateInandFiles; reloads mMediaRecord from
                        // /mnt/sdcard/iNand and refreshes the shown list.
                        mTW.loadVolume(mTW.mMediaRecord,"/mnt/sdcard/iNand");
                        mVideoModelView.onCurrentCList(mTW.mCList);
                        break;
                    case RETURN_MOUNT:
                        // arg1 selects 1 for SD, 2 for USB or 3 for iNand; arg2 0 removes and any
                        // other value adds; obj names the volume. The prefix is /mnt/ when
                        // TWVideo.mSDKINTis4 is set and /storage/ otherwise, so obj "sdcard1" with
                        // the flag clear gives /storage/sdcard1.
                        String proot = null;
                        switch (msg.arg1) {
                            case 1:
                                //sd卡
                                if (TWVideo.mSDKINTis4) {
                                    proot = "/mnt/" + msg.obj;
                                }else{
                                    proot = "/storage/" + msg.obj;
                                }
                                if (msg.arg2 == 0) { //0 remove, 1 add
                                    mTW.removeRecordSD(proot);
                                } else {
                                    mTW.addRecordSD(proot);
                                }
                                break;
                            case 2:
                                //usb
                                if (TWVideo.mSDKINTis4) {
                                    proot = "/mnt/" + msg.obj;
                                }else{
                                    proot = "/storage/" + msg.obj;
                                }
                                if (msg.arg2 == 0) {//0 remove, 1 add
                                    mTW.removeRecordUSB(proot);
                                } else {
                                    mTW.addRecordUSB(proot);
                                }
                                break;
                            case 3:
                                proot = "/mnt/sdcard/iNand";
                                if (msg.arg2 == 0) {//0 remove, 1 add
                                    mTW.mMediaRecord.clearRecord();
                                } else {
                                    mTW.loadVolume(mTW.mMediaRecord,proot);
                                }
                                break;
                        }
                        // When the playing folder lies under the changed volume, a removal clears
                        // the playlist and stops playback. An add reloads the folder and, if
                        // service is exactly 9 and nothing is playing, resumes the slot at
                        // mCurrentPos. An unknown arg1 leaves proot null and skips this block.
                        if (mTW.mCurrentPath != null && proot != null && mTW.mCurrentPath.startsWith(proot)) {
                            if (msg.arg2 == 0) {//0 remove, 1 add
                                mTW.mPlaylistRecord.clearRecord();
                                stop();
                            } else {
                                mTW.loadFile(mContext, mTW.mPlaylistRecord, mTW.mCurrentPath);
                                if (getService() == 9) {
                                    if(!isPlaying()) {
                                        current(mTW.mCurrentPos, false);
                                        videoPlay();
                                    }
                                }
                            }
                        }
                        mVideoModelView.onCurrentCList(mTW.mCList);
                        mVideoModelView.onPlayCList(mTW.mPlaylistRecord);
                        break;
                    case RETURN_SRC:
                        // Only the low 8 bits of arg1 form the source. Any value other than 9
                        // pauses playback, and NEXT and PREV are ignored until the source is 9
                        // again.
                        mTW.mSource = msg.arg1 & 0xFF;
                        mVideoModelView.setSource(mTW.mSource);
                        if (mTW.mSource != 9) {
                            if (isPlaying()) {
                                videoPause();
                            }
                        }
                        break;
                    case REVERSE:
                        //倒车
                        mVideoModelView.setReverse(msg.arg1 != 0);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Log.i(TAG, e.toString() + "");
            }
            return false;
        }
    });


    @Override
    public void seekTo(int msec){
        mMediaPlayer.seekTo(msec);
    }

    /**
     * Each finished track requests the next one through the handler, so advancing follows _next:
     * with repeat 2 the same slot plays again.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            nextVideo();
        }
    };

    /**
     * Stops the player, ends the PROGRESS loop and publishes the final state once through
     * notifyChange.
     */
    private void stop() {
        mMediaPlayer.stopPlayback();
        mHandler.removeMessages(PROGRESS);
        notifyChange();
    }

    /**
     * mRPlaylist maps order slots to playlist indices, and mCurrentRIndex is the current slot.
     * This method tries slots from that index in the given direction, then wraps around when
     * repeat is non-zero; the first slot whose play() succeeds becomes mCurrentRIndex. Only the
     * first attempt uses msec; later tries start at 0. The whole walk holds mTW's monitor.
     */
    private void current(int msec, boolean prev) {
        synchronized (mTW) {
            int[] rplaylist;
            if ((rplaylist = mTW.mRPlaylist) != null) {
                int i, length = rplaylist.length;
                if (length > 0) {
                    int rindex = mTW.mCurrentRIndex;
                    if (prev) {
                        // A slot below -1 is raised to -1, so the first loop runs zero times and
                        // control falls through to the wrap-around.
                        if (rindex < -1) {
                            rindex = -1;
                        }
                        for (i = rindex; i > -1; --i) {
                            mTW.mCurrentIndex = rplaylist[i];
                            if (play(msec)) {
                                msec = 0; mTW.mCurrentRIndex = i;
                                break;
                            }
                            msec = 0;
                        }
                        // Backward wrap runs from the last slot down to just above the start slot.
                        // Example: length 5 and rindex 1, with slots 1 and 0 unplayable, so it
                        // tries 4, 3 and 2; if none plays, i ends at rindex and playback stops.
                        if (mTW.mRepeat != 0 && i == -1) {
                            for (i = length - 1; i > rindex; --i) {
                                mTW.mCurrentIndex = rplaylist[i];
                                if (play(msec)) {
                                    msec = 0; mTW.mCurrentRIndex = i;
                                    break;
                                }
                                msec = 0;
                            }
                            if (i == rindex) {
                                stop();
                            }
                        }
                        // Stepping back from slot 0 leaves -1 here when repeat is 0 or when no
                        // slot played; the index is reset to slot 0 and playback stops.
                        if (mTW.mCurrentRIndex == -1) {
                            mTW.mCurrentRIndex = 0; mTW.mCurrentIndex = rplaylist[mTW.mCurrentRIndex];
                            stop();
                        }
                    } else {
                        // Forward pass mirrors the backward one. The start slot is capped at the
                        // list length; a start equal to length skips straight to the wrap-around
                        // check.
                        if (rindex > length) {
                            rindex = length;
                        }
                        for (i = rindex; i < length; ++i) {
                            mTW.mCurrentIndex = rplaylist[i];
                            if (play(msec)) {
                                msec = 0; mTW.mCurrentRIndex = i;
                                break;
                            }
                            msec = 0;
                        }
                        // With repeat on and the forward pass exhausted (i == length), it wraps
                        // from slot 0 up to, but not including, the start slot. Example: length =
                        // 5, rindex = 3, and slots 3 and 4 are unplayable, so it tries slots 0, 1
                        // and 2.
                        if (mTW.mRepeat != 0 && i == length) {
                            for (i = 0; i < rindex; ++i) {
                                mTW.mCurrentIndex = rplaylist[i];
                                if (play(msec)) {
                                    msec = 0; mTW.mCurrentRIndex = i;
                                    break;
                                }
                                msec = 0;
                            }
                            if (i == rindex) {
                                stop();
                            }
                        }
                        // Stepping past the last slot leaves the index equal to length, so it is
                        // pulled back to length-1 and playback stops. Without this, the next
                        // rplaylist[mCurrentRIndex] would read out of range.
                        if (mTW.mCurrentRIndex == length) {
                            mTW.mCurrentRIndex = length-1; mTW.mCurrentIndex = rplaylist[mTW.mCurrentRIndex];
                            stop();
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the entry at mCurrentIndex only when the index lies in 0 to mCLength-1. It records the
     * path, hands the player to the view, seeks, starts and saves. Success means only that the
     * index was valid; a file that fails to open is reported later through the error listener.
     * Returning false lets current() try the next slot.
     */
    private boolean play(int pos) {
        if (mTW.mCurrentIndex > -1 && mTW.mCurrentIndex < mTW.mPlaylistRecord.mCLength) {
            mTW.mCurrentAPath = mTW.mPlaylistRecord.mLName[mTW.mCurrentIndex].mPath;
            mMediaPlayer.setVideoPath(mTW.mCurrentAPath);
            mVideoModelView.onMediaView(mMediaPlayer);
            seekTo(pos);
            videoPlay();
            saveData();
            return true;
        }
        return false;
    }

    // true when the same list button is pressed twice in a row
    private boolean isContinuousClick(int action) {
        // The action is recorded only on a first press, so a third press of the same button also
        // returns true.
        if (onclick == action) {
            return true;
        }
        onclick = action;
        return false;
    }

    /**
     * Does not update onclick, so the next SD, USB or liked press is compared with whichever of
     * those buttons was counted last.
     */
    @Override
    public void openPlayList() {
        mTW.mCList = mTW.mPlaylistRecord;

        mVideoModelView.onCurrentCList(mTW.mCList);
    }

    @Override
    public void openSDList() {
        // A repeated SD press advances to the next SD record and wraps to 0 past the end; a first
        // press shows the stored level, reset to 0 if the list has shrunk. Example: with 3 records
        // at level 2, a repeat press gives level 3, which is not below 3, so it wraps to 0. With
        // no SD records in the list, mSDRecord is shown.
        if (isContinuousClick(1)) {
            if (mTW.mSDRecordArrayList.size() > 0) {
                if (++mTW.mSDRecordLevel >= mTW.mSDRecordArrayList.size()) {
                    mTW.mSDRecordLevel = 0;
                }
                mTW.mCList = mTW.mSDRecordArrayList.get(mTW.mSDRecordLevel);
            } else {
                mTW.mCList = mTW.mSDRecord;
            }
        } else {
            if (mTW.mSDRecordArrayList.size() > 0) {
                if (mTW.mSDRecordLevel >= mTW.mSDRecordArrayList.size()) {
                    mTW.mSDRecordLevel = 0;
                }
                mTW.mCList = mTW.mSDRecordArrayList.get(mTW.mSDRecordLevel);
            } else {
                mTW.mCList = mTW.mSDRecord;
            }
        }
        mVideoModelView.onCurrentCList(mTW.mCList);

    }

    @Override
    public void openiNandList() {
        // Does not update onclick, so the last counted SD, USB or liked press still decides the
        // next repeat check.
        mTW.mCList = mTW.mMediaRecord;
        mVideoModelView.onCurrentCList(mTW.mCList);
    }

    @Override
    public void openUSBList() {
        // Same level cycling as openSDList, using the USB record list, the USB level and button id
        // 2.
        if (isContinuousClick(2)) {
            if (mTW.mUSBRecordArrayList.size() > 0) {
                if (++mTW.mUSBRecordLevel >= mTW.mUSBRecordArrayList.size()) {
                    mTW.mUSBRecordLevel = 0;
                }
                mTW.mCList = mTW.mUSBRecordArrayList.get(mTW.mUSBRecordLevel);
            } else {
                mTW.mCList = mTW.mUSBRecord;
            }
        } else {
            if (mTW.mUSBRecordArrayList.size() > 0) {
                if (mTW.mUSBRecordLevel >= mTW.mUSBRecordArrayList.size()) {
                    mTW.mUSBRecordLevel = 0;
                }
                mTW.mCList = mTW.mUSBRecordArrayList.get(mTW.mUSBRecordLevel);
            } else {
                mTW.mCList = mTW.mUSBRecord;
            }
        }
        mVideoModelView.onCurrentCList(mTW.mCList);
    }

    /**
     * Rebuilds mLikeRecord from mLikeVideo on every call, copying name and path into new LName
     * entries with true as the third argument, then shows the record and saves the liked list.
     * isContinuousClick(4) only marks the button, so a later SD or USB press counts as a first
     * press.
     */
    @Override
    public void openCollectList() {
        isContinuousClick(4);
        LName[] lNames = new LName[mTW.mLikeVideo.size()];
        int size = mTW.mLikeVideo.size();
        for (int i = 0; i < size; i++) {
            lNames[i] = new LName(mTW.mLikeVideo.get(i).mName,mTW.mLikeVideo.get(i).mPath,true);
        }
        mTW.mLikeRecord.mLName = lNames;
        mTW.mLikeRecord.mLength = mTW.mLikeVideo.size();
        mTW.mCList = mTW.mLikeRecord;
        mVideoModelView.onCurrentCList(mTW.mCList);

        CollectionUtils.saveCollectionVideoList(mContext, mTW.mLikeVideo);
    }

    /**
     * In the liked list (mIndex 4), the position indexes mLikeVideo; the liked entries become the
     * playlist and playback starts from the tapped entry. In a sub-level list, slot 0 goes back to
     * mPrev, so the other positions shift down by one.
     */
    @Override
    public void setListItemPosition(int position) {
        if(mTW.mCList.mIndex == 4) {

            mTW.mCurrentAPath = mTW.mLikeVideo.get(position).mPath;
            mTW.mCurrentPath = mTW.mCurrentAPath.substring(0, mTW.mCurrentAPath.lastIndexOf("/"));
            mTW.mPlaylistRecord.copyLName(mTW.mLikeRecord);
            mTW.toRPlaylist(position);
            current(0, false);
        }else if (mTW.mCList.mLevel!=0&&position==0){
                mTW.mCList = mTW.mCList.mPrev;//回到上级目录
        }else {
            if (mTW.mCList.mLevel != 0) {
                position--;
            }
            // 如果是目录
            if (mTW.mCList.mLevel == 0 && mTW.mCList.mIndex != 0) {

                Record mRecord = mTW.mCList.getNext(position);
                if (mRecord == null) {
                    mRecord = new Record(mTW.mCList.mLName[position].mName,
                            mTW.mCList.mIndex, mTW.mCList.mLevel + 1, mTW.mCList);
                    mTW.loadFile(mContext, mRecord, mTW.mCList.mLName[position].mPath);
                }
                mTW.mCList.setNext(mRecord);
                mTW.mCList = mRecord;// 如果点击的是文件夹后，目录进入下一层目录
            } else {
                //点击文件进行播放
                mTW.mCurrentIndex = position;
                mTW.mCurrentAPath = mTW.mCList.mLName[position].mPath;
                String parent = mTW.mCurrentAPath.substring(0, mTW.mCurrentAPath.lastIndexOf("/"));
                // A file picked from a level-1 list always makes that list the playlist.
                if (mTW.mCList.mLevel == 1) {
                    mTW.mPlaylistRecord.copyLName(mTW.mCList);
                }
                mTW.toRPlaylist(position);
                mTW.mCurrentPath = parent;
                current(0, false);
            }
        }
        // Both list views refresh after every branch, including back navigation.
        mVideoModelView.onPlayCList(mTW.mPlaylistRecord);
        mVideoModelView.onCurrentCList(mTW.mCList);
    }

    /**
     * Plays a playlist entry from its start: sets the index and folder, rebuilds the order with
     * toRPlaylist, then calls current(0, false), which starts at mCurrentRIndex. The position must
     * lie within mLName.
     */
    @Override
    public void setPlayListItemPosition(int position) {
        mTW.mCurrentIndex = position;
        mTW.mCurrentAPath = mTW.mPlaylistRecord.mLName[position].mPath;
        mTW.mCurrentPath = mTW.mCurrentAPath.substring(0, mTW.mCurrentAPath.lastIndexOf("/"));
        mTW.toRPlaylist(position);
        current(0, false);
    }

    /**
     * Works only while playing and moves back 10 s. A result not strictly between 0 and the
     * duration is dropped. Example: at 8000 ms, 8000 - 10000 = -2000, so no seek happens.
     */
    @Override
    public void rew() {
        if(mMediaPlayer.isPlaying()){
            int mPos = mMediaPlayer.getCurrentPosition();
            mPos -= 10000; // milliseconds
            if(mPos>0&&mPos<mMediaPlayer.getDuration()){
                mMediaPlayer.seekTo(mPos );
            }
        }
    }

    /**
     * Moves forward 15 s with the same bounds, so within 15 s of the end nothing happens. Example:
     * at 50000 of 60000 ms the target 65000 is dropped.
     */
    @Override
    public void ffwd() {
        if(mMediaPlayer.isPlaying()){
            int mPos = mMediaPlayer.getCurrentPosition();
            mPos += 15000; // milliseconds
            if(mPos>0&&mPos<mMediaPlayer.getDuration()){
                mMediaPlayer.seekTo(mPos );
            }
        }
    }

    /**
     * Pushes the whole state to the view in one pass; the UPDATE_VIEW case removes any duplicate
     * queued updates before calling it.
     */
    @Override
    public void updateMediaInfo() {

        mVideoModelView.onPlayCList(mTW.mPlaylistRecord);
        mVideoModelView.onCurrentCList(mTW.mCList);
        mVideoModelView.onMediaName(getFileName());
        mVideoModelView.onPlayingState(isPlaying());
        mVideoModelView.setBrake(mTW.mBrake);
        mVideoModelView.onShuffleRepeat(getShuffleRepeat());
        mVideoModelView.onIsCollection(CollectionUtils.itBeenCollected(mContext, mTW.mCurrentAPath, mTW.mLikeVideo));
    }

    /**
     * Does nothing on an empty playlist. Outside repeat 2 it moves one slot forward, and current()
     * then wraps or stops at the end. With repeat 2 the slot stays, so the same track plays again.
     */
    private void _next() {
        if(mTW.mPlaylistRecord.mCLength > 0) {
            if (mTW.mRepeat != 2) {
                ++mTW.mCurrentRIndex;
            }
            current(0, false);
        }
    }

    /**
     * Mirrors _next: it moves one slot back and searches backward, falling back to slot 0 and
     * stopping when nothing before it plays.
     */
    private void _prev() {
        if(mTW.mPlaylistRecord.mCLength > 0) {
            if (mTW.mRepeat != 2) {
                --mTW.mCurrentRIndex;
            }
            current(0, true);
        }
    }
}
