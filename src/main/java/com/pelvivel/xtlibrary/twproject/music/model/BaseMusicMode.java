/*
 * Abstract music model declaring the lifecycle, storage-list, playback, collection and mute
 * operations that MusicPresenter forwards to. Implementations report state back through the
 * MusicModelView given to setmMsuicModelView, and MusicPresenter registers itself there before it
 * calls onCreate.
 */
package com.pelvivel.xtlibrary.twproject.music.model;

import android.content.Context;

import com.pelvivel.xtlibrary.twproject.model.BaseModel;
import com.pelvivel.xtlibrary.twproject.music.bean.MusicName;
import com.pelvivel.xtlibrary.twproject.music.view.MusicModelView;

public abstract class BaseMusicMode extends BaseModel {
    public abstract void getRecord();

    /**
     * MusicPresenter passes sdkIsL as true when the platform API level is 19 or lower, and ijkMode
     * as true when the persist.media.type property is 1.
     */
    public abstract void onCreate(Context context, boolean sdkIsL, boolean ijkMode);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestory();

    public abstract void updateInfo();

    public abstract void openPlayList();

    public abstract void openSDList();

    public abstract void openUSBList();

    public abstract void openiNandList();

    public abstract void openCollectList();

    public abstract void setListItemPosition(int position);

    public abstract void setCollectionItem(MusicName mMusicName, boolean isCollection);

    public abstract void nextMusic();

    public abstract void prevMusic();

    public abstract void seekTo(int pos);

    public abstract void playMusic();

    public abstract void pauseMusic();

    public abstract void setfwd();

    public abstract void setrew();

    public abstract void setCollection();

    /**
     * MusicPresenter.updatePlayMode passes its mode value straight through to this method.
     */
    public abstract void onShowRepeat(int mRepeat);

    public abstract void setMuteState();

    public abstract void updateInandFiles();

    public abstract void setmMsuicModelView(MusicModelView presenter);

    public abstract void setURL(String musicPath);
}
