/*
 * The same callbacks as VideoModelView, with on-prefixed names and BaseView as supertype. It has
 * no completion callback, and onPlayingState takes a boxed Boolean that may be null.
 */
package com.pelvivel.xtlibrary.twproject.video.view;

import android.view.View;

import com.pelvivel.xtlibrary.twproject.video.bean.Record;
import com.pelvivel.xtlibrary.twproject.view.BaseView;

public interface VideoView extends BaseView {
    void onSource(int source);
    void onReverse(boolean reverse);
    void onMovieKey(int pos);
    void setBrake(boolean isBrake);
    void onMuteState(boolean mute);
    void onProgressBar(int progress, int max);
    void onMediaName(String mediaName);
    void onPlayingState(Boolean playingState);
    void onMediaView(View view);
    void onPlayCList(Record record);
    void onCurrentCList(Record record);
    void onIsCollection(boolean isCollection);
    void onHomeChick();
    void onShuffleRepeat(int mode);
}
