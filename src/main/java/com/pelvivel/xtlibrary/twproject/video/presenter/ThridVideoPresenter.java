/*
 * Connects a ThridVideoModel to a ThridVideoView. Control calls go down to the model, and the
 * model's view callbacks come back through this presenter, which relays each one to get() without
 * a null check. Because getModel builds a new model on every call, only the model's static fields
 * carry over between calls: the TWVideo channel and the view. Per-instance state such as the
 * handler and the service value does not carry over.
 */
package com.pelvivel.xtlibrary.twproject.video.presenter;

import android.content.Context;
import android.net.Uri;

import com.pelvivel.xtlibrary.twproject.interfaces.IVideoCallBackInterface;
import com.pelvivel.xtlibrary.twproject.presenter.BasePresenter;
import com.pelvivel.xtlibrary.twproject.video.model.ThridVideoModel;
import com.pelvivel.xtlibrary.twproject.video.utils.MediaView;
import com.pelvivel.xtlibrary.twproject.video.view.ThridVideoView;

public class ThridVideoPresenter extends BasePresenter<ThridVideoView, ThridVideoModel> implements ThridVideoView {
    private static final String TAG = "VideoPresenter";


    public IVideoCallBackInterface callBackInterface;

    public ThridVideoPresenter(Context context,IVideoCallBackInterface callBackInterface) {
        super(context);
        this.callBackInterface = callBackInterface;
    }

    public ThridVideoPresenter(Context context) {
        super(context);
    }

    @Override
    public ThridVideoModel getModel() {
        return new ThridVideoModel();
    }


    public void onCreate(boolean isSdkIntL) {
        // The view must be registered first, because the model's handler and listeners call it
        // once onCreate has wired them.
        ThridVideoModel.setmVideoModelView(this);
        getModel().onCreate(mContext, isSdkIntL);
    }
    public void onResume(Uri uri) {
        getModel().onResume(uri);
    }

    @Override
    public void onDestroy() {
        getModel().onDestory();
    }


    public void seekTo(int position) {
        getModel().seekTo(position);
    }

    public void videoPlay() {
        getModel().videoPlay();
    }


    public void videoPause() {
        getModel().videoPause();
    }
    public void setfwd(){
        getModel().ffwd();
    }
    public void setrew(){
        getModel().rew();
    }

    @Override
    public void onProgressBar(int mCurrentPos, int duration) {
        get().onProgressBar(mCurrentPos, duration);
    }

    @Override
    public void onPlayingState(Boolean playingState) {
        get().onPlayingState(playingState);
    }

    @Override
    public void onMediaView(MediaView mMediaPlayer) {
        get().onMediaView(mMediaPlayer);
    }

    @Override
    public void onMediaName(String mFileName) {
        get().onMediaName(mFileName);
    }

    @Override
    public void setBrake(boolean mBrake) {
        get().setBrake(mBrake);
    }

    @Override
    public void setCompletion() {
        get().setCompletion();
    }

    
}
