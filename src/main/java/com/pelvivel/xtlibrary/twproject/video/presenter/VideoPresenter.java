/*
 * Drives a video player back end for a VideoView. getModel chooses the back end from the
 * persist.media.type system property. Most public methods forward one user action to mModel
 * unchanged, some under another name, such as getMediaInfo to updateMediaInfo and updatePlayMode
 * to onShowRepeat. The model reports back through the VideoModelView methods here, and each relays
 * to get() only when a view is attached, so events arriving with no view are dropped.
 */
package com.pelvivel.xtlibrary.twproject.video.presenter;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.view.View;

import com.pelvivel.xtlibrary.twproject.interfaces.IVideoCallBackInterface;
import com.pelvivel.xtlibrary.twproject.presenter.BasePresenter;
import com.pelvivel.xtlibrary.twproject.video.bean.LName;
import com.pelvivel.xtlibrary.twproject.video.bean.Record;
import com.pelvivel.xtlibrary.twproject.video.model.BaseVideoMode;
import com.pelvivel.xtlibrary.twproject.video.model.VideoIjkModel;
import com.pelvivel.xtlibrary.twproject.video.model.VideoModel;
import com.pelvivel.xtlibrary.twproject.video.view.VideoModelView;
import com.pelvivel.xtlibrary.twproject.video.view.VideoView;

public class VideoPresenter extends BasePresenter<VideoView, BaseVideoMode> implements VideoModelView {
    private static final String TAG = "VideoPresenter";

    public IVideoCallBackInterface callBackInterface;
    /**
     * Static, so it holds the choice made by the most recent getModel call across all presenters;
     * it stays false until getModel runs.
     */
    public static boolean isIjkMode = false;

    public VideoPresenter(Context context,IVideoCallBackInterface callBackInterface) {
        super(context);
        this.callBackInterface = callBackInterface;
    }

    public VideoPresenter(Context context) {
        super(context);
    }

    @Override
    public BaseVideoMode getModel() {
        // A value of 1 selects the Ijk back end; any other value, including the default 0 when the
        // property is unset, selects VideoModel. Both come from getInstant, and isIjkMode is
        // updated as a side effect.
        isIjkMode = SystemProperties.getInt("persist.media.type",0) == 1;
        if(isIjkMode){
            return VideoIjkModel.getInstant();
        }
        return VideoModel.getInstant();
    }


    public void onCreate() {
        // Registering the view before onCreate lets the model report from its first callback. The
        // second argument is true on API level 19 and below: 19 gives true and 21 gives false. The
        // third is whatever getModel last stored.
        mModel.setmVideoModelView(this);
        mModel.onCreate(mContext,Build.VERSION.SDK_INT<= 19,isIjkMode);
    }

    public void getRecord() {
        mModel.getRecord();
    }

    public void onResume() {
        mModel.onResume();
    }


    public void onPause() {
        mModel.onPause();
    }

    @Override
    public void onDestroy() {
        mModel.onDestory();
    }

    public void onRestart() {
        mModel.onRestart();
    }

    public void getMediaInfo() {
        mModel.updateMediaInfo();
    }

    public void openPlayList() {
        mModel.openPlayList();
    }

    public void openSDList() {
        mModel.openSDList();
    }

    public void openiNandList() {
        mModel.openiNandList();
    }

    public void openUSBList() {
        mModel.openUSBList();
    }

    public void openCollectList() {
        mModel.openCollectList();
    }

    public void setListItemPosition(int position) {
        mModel.setListItemPosition(position);
    }

    public void setPlayListItemPosition(int position) {
        mModel.setPlayListItemPosition(position);
    }

    public void setCollectionItem(LName mLName,boolean collection) {
        mModel.setCollectionItem(mLName,collection);
    }

    public void nextVideo() {
        mModel.nextVideo();
    }

    public void prevVideo() {
        mModel.prevVideo();
    }

    public void seekTo(int position) {
        mModel.seekTo(position);
    }

    public void videoPlay() {
        mModel.videoPlay();
    }

    public void videoPause() {
        mModel.videoPause();
    }
    public void setfwd(){
        mModel.ffwd();
    }
    public void setrew(){
        mModel.rew();
    }

    public void setCollection() {
        mModel.setCollection();
    }

    public void updatePlayMode(int mode) {
        mModel.onShowRepeat(mode);
    }

    /**
     * This and the following callbacks share one rule: forward to the attached view, or drop the
     * event when get() returns null.
     */
    @Override
    public void onCurrentCList(Record mCList) {
        if (get()!=null){
            get().onCurrentCList(mCList);
        }
    }

    @Override
    public void onPlayCList(Record mCList) {
        if (get()!=null){
            get().onPlayCList(mCList);
        }
    }

    @Override
    public void onMediaView(View mMediaPlayer) {
        if (get()!=null){
            get().onMediaView(mMediaPlayer);
        }
    }

    @Override
    public void onProgressBar(int mCurrentPos, int duration) {
        if (get()!=null){
            get().onProgressBar(mCurrentPos,duration);
        }
    }

    @Override
    public void onMediaName(String mFileName) {
        if (get()!=null){
            get().onMediaName(mFileName);
        }
    }

    @Override
    public void onPlayingState(boolean isPlayingState) {
        if (get()!=null){
            get().onPlayingState(isPlayingState);
        }
    }

    @Override
    public void onIsCollection(boolean isCollection) {
        if (get()!=null){
            get().onIsCollection(isCollection);
        }
    }

    @Override
    public void setBrake(boolean mBrake) {
        if (get()!=null){
            get().setBrake(mBrake);
        }
    }

    @Override
    public void setCompletion() {

    }

    /**
     * Model-side names change here: setSource goes to onSource, setReverse to onReverse and
     * setMovieKey to onMovieKey.
     */
    @Override
    public void setSource(int mSource) {
        if (get()!=null){
            get().onSource(mSource);
        }
    }

    @Override
    public void setReverse(boolean reverse) {
        if (get()!=null){
            get().onReverse(reverse);
        }
    }

    @Override
    public void setMovieKey(int key) {
        if (get()!=null){
            get().onMovieKey(key);
        }
    }

    @Override
    public void onShuffleRepeat(int mode) {
        if (get()!=null){
            get().onShuffleRepeat(mode);
        }
    }

    @Override
    public void onHomeChick() {
        if (get()!=null){
            get().onHomeChick();
        }
    }

    @Override
    public void onMuteState(boolean mMuteState) {
        if (get()!=null){
            get().onMuteState(mMuteState);
        }
    }

    /**
     * Only this method and setBrakeSetting check mModel for null; the other forwarders dereference
     * it directly.
     */
    public void setMuteState(){
        if (mModel!=null){
            mModel.setMuteState();
        }
    }
    public void updateInandFiles(){
        mModel.updateInandFiles();
    }
    public void setBrakeSetting(int value){
        if (mModel!=null){
            mModel.setBrakeSetting(value);
        }
    }
}
