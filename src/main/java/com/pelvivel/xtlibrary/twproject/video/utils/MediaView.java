package com.pelvivel.xtlibrary.twproject.video.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

/**
 * The video view of the video screens: Android's VideoView, with the volume of its player.
 */
public class MediaView extends VideoView {

    private MediaPlayer mMediaPlayer;
    /**
     * 1.0 is the player's full scale, used until setVolume is called.
     */
    private float mLeftVolume = 1.0f;
    private float mRightVolume = 1.0f;

    /**
     * A later setOnPreparedListener call on this view replaces the listener set here, and the
     * stored volume is then no longer applied on prepare.
     */
    public MediaView(Context context) {
        super(context);
        // The view hands out its player only when prepared; the volume set so far is applied then.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mMediaPlayer = mp;
                mp.setVolume(mLeftVolume, mRightVolume);
            }
        });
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
                // The view released that player when its surface went away; the next prepare
                // applies the volume.
                mMediaPlayer = null;
            }
        }
    }

    @Override
    public void setVideoPath(String path) {
        // A new path gets a new player, so the old one is forgotten until the new one is prepared.
        mMediaPlayer = null;
        super.setVideoPath(path);
    }

    @Override
    public void stopPlayback() {
        // The stopped player is released, so it must not receive setVolume.
        mMediaPlayer = null;
        super.stopPlayback();
    }
}
