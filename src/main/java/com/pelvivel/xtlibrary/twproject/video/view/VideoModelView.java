/*
 * Setter-style callbacks that a model uses to update a video screen with playback state, current
 * and playing records, collection status, shuffle/repeat mode and a View to show. Unlike
 * VideoView, it does not extend BaseView.
 */
package com.pelvivel.xtlibrary.twproject.video.view;

import android.view.View;

import com.pelvivel.xtlibrary.twproject.video.bean.Record;

public interface VideoModelView {
    void setSource(int source);
    void setReverse(boolean reverse);
    void setMovieKey(int pos);
    void setBrake(boolean isBrake);
    void onMuteState(boolean mute);
    void onProgressBar(int progress, int max);
    void onMediaName(String mediaName);
    void setCompletion();
    void onPlayingState(boolean isPlaying);
    void onPlayCList(Record record);
    void onCurrentCList(Record record);
    void onIsCollection(boolean isCollection);
    void onHomeChick();
    void onShuffleRepeat(int mode);

    void onMediaView(View view);
}
