/*
 * Plays one video file from a Uri on a MediaView and keeps the TWVideo channel informed of its
 * state. onCreate opens the channel, registers mHandler for its messages and builds the player.
 * onResume loads the file and queues a START message that rewinds, plays and hands the player view
 * to the static ThridVideoView. While the loop runs, a PROGRESS message repeats every second to
 * push position and playing state to that view, and each play or pause sends a percent-and-playing
 * byte back over the channel. onPause halts the loop, and onDestory closes the channel and clears
 * both statics.
 */
package com.pelvivel.xtlibrary.twproject.video.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.pelvivel.xtlibrary.twproject.model.BaseModel;
import com.pelvivel.xtlibrary.twproject.presenter.BasePresenter;
import com.pelvivel.xtlibrary.twproject.video.utils.MediaView;
import com.pelvivel.xtlibrary.twproject.video.utils.TWVideo;
import com.pelvivel.xtlibrary.twproject.video.view.ThridVideoView;

public class ThridVideoModel<P extends BasePresenter> extends BaseModel {

    private static final String TAG = "VideoModel";
    /**
     * Activity states sent through requestService; the last one sent is kept in mService and
     * checked by the START handler.
     */
    private static final int ACTIVITY_RUSEME  = 0x0009;
    private static final int ACTIVITY_PAUSE   = 0x0089;
    private static final int REQUEST_SERVICE = 0x9e00;
    private static final int RETURN_MOVIE = 0x9e09;
    private static final int PROGRESS = 0xff01;
    private static final int START = 0xff04;
    /**
     * Shared by every instance; onCreate sets it and onDestory nulls it, after which any method
     * that reads it throws.
     */
    private static TWVideo mTW = null;
    private int mService;
    private boolean mBrake = false;
    private boolean isError = false;
    public MediaView mMediaPlayer = null;
    /**
     * Static view target shared by all instances; set it before onCreate, since handler and
     * listener callbacks dereference it without a null check. onDestory clears it.
     */
    private static ThridVideoView mVideoModelView;

    public static void setmVideoModelView(ThridVideoView mPresenterV) {
        mVideoModelView = mPresenterV;
    }
    /**
     * Handles messages TWVideo routes here, since onCreate registers it under TAG, as well as the
     * START and PROGRESS messages this class posts to itself. Exceptions are logged and swallowed,
     * so a message still pending after onDestory ends without rescheduling.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @SuppressLint("SdCardPath")
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // arg1 selects an action: 10 rewinds, 9 fast-forwards, 1 toggles, 7 and 8 turn
                    // ducking on and off, 5 only starts and 6 only pauses. Case 6 also cancels a
                    // queued START so it cannot restart playback.
                    case RETURN_MOVIE:
                        switch (msg.arg1) {
                            case 10:
                                rew();
                                break;
                            case 9:
                                ffwd();
                                break;
                            case 1:
                                if (isPlaying()) {
                                    videoPause();
                                }else {
                                    videoPlay();
                                }
                                break;
                            case 8:
                                duck(false);
                                break;
                            case 7:
                                duck(true);
                                break;
                            case 5:
                                if (!isPlaying()){
                                    videoPlay();
                                }
                                break;
                            case 6:
                                if (isPlaying()){
                                    videoPause();
                                }
                                mHandler.removeMessages(START);
                                break;
                            default:
                                break;
                        }
                        break;
                    // brake state changed
                    case 0x0205:
                        mBrake=(msg.arg1 != 0);
                        mVideoModelView.setBrake(mBrake);
                        break;
                    // source changed
                    case 0x0301:
                        // Only the low byte of arg1 is kept; any source other than 9 pauses
                        // playback.
                        mTW.mSource=(msg.arg1 & 0xff);
                        if (mTW.mSource != 9){
                            if (isPlaying()){
                                videoPause();
                            }
                        }
                        break;
                    case START:
                        // Masking with 0x8f and comparing to ACTIVITY_RUSEME means a START queued by
                        // onResume does nothing once onPause has replaced mService with
                        // ACTIVITY_PAUSE.
                        if(ACTIVITY_RUSEME == (getService() & 0x8f)){
                            // The clip starts from position 0 on every resume; videoPlay starts
                            // playback only when the player is not already playing.
                            seekTo(0);
                            videoPlay();
                            mTW.mMediaPlayer.setVisibility(View.VISIBLE);
                            mVideoModelView.onMediaView(mTW.mMediaPlayer);
                        }
                        break;
                    case PROGRESS:
                        int completion;
                        // When not playing, only the playing state is pushed, but the loop still
                        // reschedules; it ends only when onPause, videoPause or stop removes
                        // PROGRESS.
                        if(isPlaying()){
                            int duration = mTW.mMediaPlayer.getDuration();
                            int currentTime = mTW.mMediaPlayer.getCurrentPosition();
                            mTW.mCurrentPos = currentTime;
                            if (duration < 0){
                                duration = 0;
                            }
                            if (currentTime < 0) {
                                currentTime = 0;
                            }
                            // A position past the duration skips this tick; the polling loop goes
                            // on.
                            if(currentTime > duration){
                                mHandler.removeMessages(PROGRESS);
                                mHandler.sendEmptyMessageDelayed(PROGRESS,1000);
                                return true;
                            }
                            completion = currentTime / 1000;
                            int mcurrenttime = completion / 60;
                            int hcurrenttime = mcurrenttime / 60;
                            completion %= 60;
                            mcurrenttime %= 60;
                            hcurrenttime %= 24;
                            mTW.mCurrentPos = currentTime;
                            mVideoModelView.onProgressBar(mTW.mCurrentPos,duration);
                            // A zero duration here counts as 0 %.
                            completion = duration > 0 ? currentTime * 100 / duration : 0;
                        }
                        mVideoModelView.onPlayingState(isPlaying());
                        mHandler.removeMessages(PROGRESS);
                        mHandler.sendEmptyMessageDelayed(PROGRESS,1000);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Log.i(TAG,""+e.toString());
            }
            return false;
        }
    });

    public void onCreate(Context context,boolean isSdkIntL) {
        mTW = TWVideo.open(isSdkIntL,false,context);
        mTW.addHandler(TAG, mHandler);
        mTW.mMediaPlayer = new MediaView(context);
        mTW.mMediaPlayer.setOnErrorListener(errorListener);
        mTW.mMediaPlayer.setOnCompletionListener(completionListener);
    }

    /**
     * Cancels both the queued START and the progress loop, so nothing restarts playback or updates
     * the view until onResume queues START again.
     */
    public void onPause() {
        if (isPlaying()) {
            videoPause();
        }
        requestService(ACTIVITY_PAUSE);
        mHandler.removeMessages(START);
        mHandler.removeMessages(PROGRESS);
    }

    public void onRestart() {
    }

    /**
     * Only data.getPath() is used, so the Uri must carry a file path. requestService runs before
     * START is queued so that the START check sees ACTIVITY_RUSEME when it fires 500 ms later.
     */
    public void onResume(Uri data) {
        mTW.mMediaPlayer.setVideoPath(data.getPath());
        requestService(ACTIVITY_RUSEME);
        duck(false);
        mTW.write(0x0301, 0xff);
        mHandler.sendEmptyMessageDelayed(START,500);
    }

    /**
     * Playback stops and the handler is unregistered before the channel is closed; mTW is nulled
     * only after these calls, which still need it.
     */
    public void onDestory() {
        mTW.mMediaPlayer.setVisibility(View.GONE);
        mTW.mMediaPlayer.stopPlayback();
        mTW.removeHandler(TAG);
        mTW.requestSource(false);
        mTW.close();
        mTW=null;
        mVideoModelView = null;
    }

    private void requestService(int activity) {
        mService = activity;
        mTW.write(REQUEST_SERVICE, activity);
    }

    private int getService(){
        return mService;
    }

    private String getFileName() {
        // An index at or past mCLength yields an empty name instead of reading past the playlist
        // record.
        if (mTW.mCurrentIndex < mTW.mPlaylistRecord.mCLength)
            return mTW.mPlaylistRecord.mLName[mTW.mCurrentIndex].mName;
        return "";
    }

    private void notifyChange() {
        int duration = mTW.mMediaPlayer.getDuration();
        int currentTime = mTW.mMediaPlayer.getCurrentPosition();
        if(duration<0){
            duration=0;
        }
        if(currentTime<0){
            currentTime=0;
        }

        // Percent falls back to 0 when the duration is unknown or the position has passed it. The
        // byte packs percent into the low seven bits and the playing flag into the top bit: at
        // 30000 of 120000 ms while playing, percent is 25 and the byte is 25 | 0x80 = 153.
        int percent = (duration > 0)&&(currentTime <= duration) ? currentTime * 100 / duration : 0;
        mTW.write(0x9f00, 9,
                ((percent & 0x7f) | (isPlaying() ? 0x80 : 0)));
        mTW.write(0x0303,
                9, ((percent & 0x7f) | (isPlaying() ? 0x80 : 0)));

        mVideoModelView.onMediaName(getFileName());
    }

    private void stop() {
        mTW.mMediaPlayer.stopPlayback();
        mHandler.removeMessages(PROGRESS);
        notifyChange();
    }

    public void seekTo(int msec){
        mTW.mMediaPlayer.seekTo(msec);
    }

    private boolean isPlaying() {
        return mTW.mMediaPlayer.isPlaying();
    }

    private void duck(boolean ducking) {
        if (ducking)
            mTW.mMediaPlayer.setVolume(0.5f, 0.5f);
        else
            mTW.mMediaPlayer.setVolume(1.0f, 1.0f);
    }

    /**
     * Jumps back 10 s only while playing, and only when the target lies strictly between 0 and the
     * duration. At 8000 ms the target is -2000, so nothing happens rather than clamping to the
     * start.
     */
    public void rew() {
        if (mTW.mMediaPlayer.isPlaying()) {
            int pos = mTW.mMediaPlayer.getCurrentPosition();
            pos -= 10000; // milliseconds
            if ((pos > 0) && (pos < mTW.mMediaPlayer.getDuration()))
                mTW.mMediaPlayer.seekTo(pos);
        }
    }

    /**
     * Jumps ahead 15 s under the same bounds as rew. At 100000 ms of a 110000 ms clip the target
     * 115000 is past the end, so the call does nothing.
     */
    public void ffwd() {
        if (mTW.mMediaPlayer.isPlaying()) {
            int pos = mTW.mMediaPlayer.getCurrentPosition();
            pos += 15000; // milliseconds
            if ((pos > 0) && (pos < mTW.mMediaPlayer.getDuration()))
                mTW.mMediaPlayer.seekTo(pos);
        }
    }

    
    /**
     * Returns true to report the error as handled. The view gets the same setCompletion call as
     * for a normal end, so it cannot tell the two apart.
     */
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mVideoModelView.setCompletion();
            return true;
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer player) {
            mVideoModelView.setCompletion();
        }
    };

    /**
     * Works as a toggle: when already playing it pauses instead. Starting requests the source
     * through mTW, restarts the one-second progress loop and reports the new state.
     */
    public void videoPlay() {
        if (isPlaying()) {
            videoPause();
        } else {
            mTW.requestSource(true);
            mTW.mMediaPlayer.start();
            mHandler.removeMessages(PROGRESS);
            mHandler.sendEmptyMessageDelayed(PROGRESS,1000);
            notifyChange();
        }
    }

    /**
     * Does nothing unless playing. The position is saved in mTW.mCurrentPos before pausing, and
     * the progress loop is cancelled before notifyChange reports the paused state.
     */
    public void videoPause() {
        if (isPlaying()) {
            mTW.mCurrentPos=mTW.mMediaPlayer.getCurrentPosition();
            mTW.mMediaPlayer.pause();
            mHandler.removeMessages(PROGRESS);
            notifyChange();
        }
    }
}
