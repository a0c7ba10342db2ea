/*
 * Receives music playback commands from the central service over the IMusicCallBack binder
 * interface and routes them to a MusicPresenter. Each command goes to the presenter's
 * callBackInterface when one is set, and otherwise to the presenter's matching next, previous,
 * play, pause or mode method. If the constructor gets a presenter of another type, all commands
 * are ignored.
 */
package com.pelvivel.xtlibrary.twproject.imp;

import android.os.Bundle;
import android.os.RemoteException;

import com.pelvivel.xtlibrary.twproject.music.presenter.MusicPresenter;
import com.pelvivel.xtlibrary.twproject.presenter.BasePresenter;
import com.tw.service.xt.aidl.IMusicCallBack;

/**
 *
 * 接收由中心层回调过来的一些具体指令,进行对应的业务处理
 */
public class MusicCallBackImp extends IMusicCallBack.Stub {

    private static final String TAG="MusicCallBackImp";
    private MusicPresenter presenter;

    public MusicCallBackImp(BasePresenter presenter) {
        // A non-MusicPresenter leaves the field null, and every method below then returns without
        // action.
        if (presenter instanceof MusicPresenter) {
            this.presenter = (MusicPresenter) presenter;
        }
    }

    /**
     * 缓存播放下一首音乐
     * @throws RemoteException
     */
    @Override
    public void musicNext() throws RemoteException {
        if (presenter != null) {
            if (presenter.callBackInterface != null) {
                presenter.callBackInterface.musicNext();
            } else {
                presenter.nextMusic();
            }
        }
    }

    /**
     * 缓存播放上一首音乐
     * @throws RemoteException
     */
    @Override
    public void musicPre() throws RemoteException {
        if (presenter != null) {
            if (presenter.callBackInterface != null) {
                presenter.callBackInterface.musicPre();
            } else {
                presenter.prevMusic();
            }
        }
    }

    /**
     * 缓存播放音乐播放
     * @throws RemoteException
     */
    @Override
    public void musicPlay() throws RemoteException {
        if (presenter != null) {
            if (presenter.callBackInterface != null) {
                presenter.callBackInterface.musicPlay();
            } else {
                // Unlike the Bluetooth toggle, play and pause map to separate presenter calls, so
                // a repeated play keeps playing.
                presenter.musicPlay();
            }
        }
    }

    /**
     * 缓存播放音乐暂停
     * @throws RemoteException
     */
    @Override
    public void musicPause() throws RemoteException {
        if (presenter != null) {
            if (presenter.callBackInterface != null) {
                presenter.callBackInterface.musicPause();
            } else {
                presenter.musicPause();
            }
        }
    }

    @Override
    public void musicMode(int mode) throws RemoteException {
        if (presenter != null) {
            if (presenter.callBackInterface != null) {
                presenter.callBackInterface.musicMode(mode);
            } else {
                // The mode value from the service is handed over unchanged; its meaning is up to
                // updatePlayMode.
                presenter.updatePlayMode(mode);
            }
        }
    }

    /**
     * Extended commands are accepted without acting on them, whether or not a callBackInterface is
     * set.
     */
    @Override
    public void extendedInterface(Bundle bundle) throws RemoteException {
    }
}
