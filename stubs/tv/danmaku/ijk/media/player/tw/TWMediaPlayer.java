/*
 * Stand-in for the ijk player's TWMediaPlayer (a renderer library that is not served here), the
 * audio player of the music model. It hands on to Android's own MediaPlayer. Like the ijk player,
 * it answers queries before a file is prepared without an error (duration -1, position 0, not
 * playing) and reports a file it cannot open to its error listener.
 */
package tv.danmaku.ijk.media.player.tw;

import android.content.Context;
import android.media.MediaPlayer;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class TWMediaPlayer implements IMediaPlayer {

    private MediaPlayer mPlayer;
    private boolean mPrepared;
    private String mPath;
    private float mLeftVolume = 1.0f;
    private float mRightVolume = 1.0f;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;

    /**
     * Android's player needs no context.
     */
    public TWMediaPlayer(Context context) {
        mPlayer = newPlayer();
    }

    private MediaPlayer newPlayer() {
        MediaPlayer player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(TWMediaPlayer.this);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Android's player is in its error state now; only a new setMPPath prepares it.
                mPrepared = false;
                return mOnErrorListener != null && mOnErrorListener.onError(TWMediaPlayer.this, what, extra);
            }
        });
        return player;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    /**
     * Opens and prepares the file at path; a file that cannot be opened goes to the error listener
     * as MEDIA_ERROR_UNKNOWN / MEDIA_ERROR_IO.
     */
    public void setMPPath(String path) {
        mPath = path;
        mPrepared = false;
        mPlayer.reset();
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            mPrepared = true;
            mPlayer.setVolume(mLeftVolume, mRightVolume);
        } catch (Exception e) {
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    /**
     * Tells whether an error report leaves the file playable. Only a dead media server is no
     * fault of the file: Android wants a new player then, which opens the same file again.
     */
    public boolean noError(IMediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED && mPath != null) {
            mPlayer.release();
            mPlayer = newPlayer();
            setMPPath(mPath);
            return mPrepared;
        }
        return false;
    }

    public void start() {
        if (mPrepared) {
            mPlayer.start();
        }
    }

    public void pause() {
        if (isPlaying()) {
            mPlayer.pause();
        }
    }

    public void seekTo(int msec) {
        if (mPrepared) {
            mPlayer.seekTo(msec);
        }
    }

    /**
     * Stops and unloads the file; setMPPath opens one again.
     */
    public void stopPlayback() {
        mPrepared = false;
        mPlayer.reset();
    }

    /**
     * Android's player has no target state to clear, so the flag changes nothing.
     */
    public void release(boolean clearTargetState) {
        mPrepared = false;
        mPlayer.release();
    }

    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    public int getDuration() {
        return mPrepared ? mPlayer.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public void setVolume(float leftVolume, float rightVolume) {
        mLeftVolume = leftVolume;
        mRightVolume = rightVolume;
        if (mPrepared) {
            mPlayer.setVolume(leftVolume, rightVolume);
        }
    }
}
