/*
 * A smaller callback set under BaseView, covering progress with its maximum, media name,
 * completion, a boxed playing state, the brake flag and a MediaView.
 */
package com.pelvivel.xtlibrary.twproject.video.view;

import com.pelvivel.xtlibrary.twproject.video.utils.MediaView;
import com.pelvivel.xtlibrary.twproject.view.BaseView;

public interface ThridVideoView extends BaseView {
    void onProgressBar(int progress, int max);
    void onMediaName(String name);
    void setCompletion();
    void onPlayingState(Boolean playingState);
    void setBrake(boolean isBrake);
    void onMediaView(MediaView mediaView);
}
