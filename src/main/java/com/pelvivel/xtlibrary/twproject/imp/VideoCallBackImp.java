/*
 * Receives video playback commands from the central service over the IVideoCallBack binder
 * interface and routes them to a VideoPresenter. Each command goes to the presenter's
 * callBackInterface when one is set, and otherwise to its previous, next, play or pause method. If
 * the constructor gets a presenter of another type, all commands are ignored.
 */
package com.pelvivel.xtlibrary.twproject.imp;

import android.os.Bundle;
import android.os.RemoteException;

import com.pelvivel.xtlibrary.twproject.presenter.BasePresenter;
import com.pelvivel.xtlibrary.twproject.video.presenter.VideoPresenter;
import com.tw.service.xt.aidl.IVideoCallBack;

public class VideoCallBackImp extends IVideoCallBack.Stub {
    private static final String TAG="VideoCallBackImp";
    private VideoPresenter presenter;

    public VideoCallBackImp(BasePresenter presenter) {
        // A non-VideoPresenter leaves the field null, so every method below returns without
        // action.
        if (presenter instanceof VideoPresenter) {
            this.presenter = (VideoPresenter) presenter;
        }
    }

    @Override
    public void videoPre() throws RemoteException {
        if (presenter != null) {
            if (presenter.callBackInterface != null) {
                presenter.callBackInterface.videoPre();
            } else {
                presenter.prevVideo();
            }
        }
    }

    @Override
    public void videoNext() throws RemoteException {
        if (presenter != null) {
            if (presenter.callBackInterface != null) {
                presenter.callBackInterface.videoNext();
            } else {
                presenter.nextVideo();
            }
        }
    }

    @Override
    public void videoPlay() throws RemoteException {
        if (presenter != null) {
            if (presenter.callBackInterface != null) {
                presenter.callBackInterface.videoPlay();
            } else {
                // Play and pause are separate presenter calls rather than one toggle, so repeating
                // a command does not reverse it.
                presenter.videoPlay();
            }
        }
    }

    @Override
    public void videoPause() throws RemoteException {
        if (presenter != null) {
            if (presenter.callBackInterface != null) {
                presenter.callBackInterface.videoPause();
            } else {
                presenter.videoPause();
            }
        }
    }

    @Override
    public void extendedInterface(Bundle bundle) throws RemoteException {
        // There is no fallback here: without a callBackInterface the bundle is dropped. A null
        // bundle is forwarded unchecked.
        if (presenter != null) {
            if (presenter.callBackInterface != null) {
                presenter.callBackInterface.extendedInterface(bundle);
            }
        }
    }
}
