/*
 * Declares the contract a video player back end fulfils for VideoPresenter, which picks one
 * implementation and forwards each user action to it. The actions are lifecycle hooks, opening the
 * play, SD, iNand, USB and collection lists, item selection, transport controls, collection
 * toggling, repeat mode, brake setting and mute. Results come back through the VideoModelView
 * given to setmVideoModelView, which VideoPresenter sets before onCreate.
 */
package com.pelvivel.xtlibrary.twproject.video.model;

import android.content.Context;

import com.pelvivel.xtlibrary.twproject.model.BaseModel;
import com.pelvivel.xtlibrary.twproject.video.bean.LName;
import com.pelvivel.xtlibrary.twproject.video.view.VideoModelView;

public abstract class BaseVideoMode extends BaseModel {
    /**
     * VideoPresenter passes true for isSdkIntL on API level 19 and below, and passes isIjkMode as
     * read from a system property.
     */
    public abstract void onCreate(Context context,boolean isSdkIntL,boolean isIjkMode);
    public abstract void getRecord();
    public abstract void onResume();
    public abstract void onPause();
    public abstract void onDestory();
    public abstract void onRestart();
    public abstract void setmVideoModelView(VideoModelView mVideoModelView);
    public abstract void updateMediaInfo();
    public abstract void openPlayList();
    public abstract void openSDList();
    public abstract void openiNandList();
    public abstract void openUSBList();

    public abstract void openCollectList();
    public abstract void setListItemPosition(int position);
    public abstract void setPlayListItemPosition(int position);
    public abstract void setCollectionItem(LName mLName,boolean collection);
    public abstract void nextVideo();
    public abstract void prevVideo();
    public abstract void seekTo(int msec);
    public abstract void videoPause();
    public abstract void videoPlay();
    public abstract void ffwd();
    public abstract void rew();
    public abstract void setCollection();
    public abstract void setBrakeSetting(int value);
    public abstract void onShowRepeat(int mode);
    public abstract void updateInandFiles();
    public abstract void setMuteState();
}
