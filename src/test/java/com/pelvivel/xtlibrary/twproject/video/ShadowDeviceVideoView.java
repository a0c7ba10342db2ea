package com.pelvivel.xtlibrary.twproject.video;

import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Robolectric's VideoView, made to act as the device's does in the two points the models rest on:
 * a new path stops the video that was playing, and start plays only when a path is set.
 */
@Implements(VideoView.class)
public class ShadowDeviceVideoView extends ShadowVideoView {

    /**
     * Stopping after a new path keeps isPlaying false until start is called.
     */
    @Implementation
    @Override
    protected void setVideoPath(String path) {
        super.setVideoPath(path);
        super.stopPlayback();
    }

    @Implementation
    @Override
    protected void start() {
        // Without a path start does nothing, so a player with nothing loaded never reports
        // playing.
        if (getVideoPath() != null) {
            super.start();
        }
    }
}
