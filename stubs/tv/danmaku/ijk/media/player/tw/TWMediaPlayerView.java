/*
 * Stand-in for the ijk player's TWMediaPlayerView (a renderer library that is not served here),
 * the video view of the ijk video model. It hands on to Android's own VideoView; its listeners get
 * the view itself as the player.
 */
package tv.danmaku.ijk.media.player.tw;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class TWMediaPlayerView extends VideoView implements IMediaPlayer {

    private MediaPlayer mMediaPlayer;
    private String mPath;
    private float mLeftVolume = 1.0f;
    private float mRightVolume = 1.0f;

    public TWMediaPlayerView(Context context) {
        super(context);
        // VideoView hands out its player only when prepared; the volume set so far is applied then.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mMediaPlayer = mp;
                mp.setVolume(mLeftVolume, mRightVolume);
            }
        });
    }

    /**
     * The aspect-ratio mode the video is laid out with. VideoView always fits the video into the
     * view keeping its aspect, which is the ijk view's mode 0; a subclass's mode is not applied.
     */
    public int currentAspectRatio() {
        return 0;
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(TWMediaPlayerView.this);
            }
        });
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return listener.onError(TWMediaPlayerView.this, what, extra);
            }
        });
    }

    public void setMPPath(String path) {
        mPath = path;
        setVideoPath(path);
    }

    @Override
    public void setVideoPath(String path) {
        mMediaPlayer = null;
        super.setVideoPath(path);
    }

    @Override
    public void stopPlayback() {
        mMediaPlayer = null;
        super.stopPlayback();
    }

    /**
     * Tells whether an error report leaves the file playable. Only a dead media server is no
     * fault of the file: the view opens the same file again with a new player.
     */
    public boolean noError(IMediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED && mPath != null) {
            setVideoPath(mPath);
            return true;
        }
        return false;
    }

    /**
     * Sets the volume of the player, now if it is prepared, else once it is.
     */
    public void setVolume(float leftVolume, float rightVolume) {
        mLeftVolume = leftVolume;
        mRightVolume = rightVolume;
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.setVolume(leftVolume, rightVolume);
            } catch (IllegalStateException e) {
                // VideoView released that player when its surface went away; the next prepare
                // applies the volume.
                mMediaPlayer = null;
            }
        }
    }
}
