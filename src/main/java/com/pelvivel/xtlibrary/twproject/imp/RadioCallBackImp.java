/*
 * Receives radio commands from the central service over the IRadioCallBack binder interface and
 * routes them to a RadioPresenter. Each command goes to the presenter's callBackInterface when one
 * is set, and otherwise to a presenter method for stepping, searching, tuning or band selection.
 * Channel text from the service is parsed into an integer frequency before tuning. Extended bundle
 * actions can switch to the next or previous channel. If the constructor receives a presenter of
 * another type, every command is ignored.
 */
package com.pelvivel.xtlibrary.twproject.imp;

import android.os.Bundle;
import android.os.RemoteException;

import com.pelvivel.xtlibrary.twproject.presenter.BasePresenter;
import com.pelvivel.xtlibrary.twproject.radio.presenter.RadioPresenter;
import com.tw.service.xt.aidl.IRadioCallBack;
import com.tw.service.xt.aidl.ITWCommandAidl;

/**
 *
 * 接收由中心层回调过来的一些具体指令,进行对应的业务处理
 */
public class RadioCallBackImp extends IRadioCallBack.Stub {

    private static final String TAG="RadioCallBackImp";
    private RadioPresenter radioPresenter;
    /**
     * Stored once at construction but not read by any method here.
     */
    private final ITWCommandAidl itwCommandAidl;
    public RadioCallBackImp(BasePresenter radioPresenter, ITWCommandAidl itwCommandAidl) {
        // Any other presenter type leaves radioPresenter null, making all commands no-ops.
        if (radioPresenter instanceof RadioPresenter) {
            this.radioPresenter = (RadioPresenter) radioPresenter;
        }
        this.itwCommandAidl=itwCommandAidl;
    }

    /**
     * 自动搜索电台下一频段
     * @throws RemoteException
     */
    @Override
    public void radioNext() throws RemoteException {
        if (radioPresenter != null) {
            if (radioPresenter.callBackInterface != null) {
                radioPresenter.callBackInterface.radioNext();
            } else {
                // Step commands map to setStepNext/setStepPrev, while the search commands below
                // map to setNext/setPrev.
                radioPresenter.setStepNext();
            }
        }
    }

    /**
     * 自动搜索电台上一频段
     * @throws RemoteException
     */
    @Override
    public void radioPre() throws RemoteException {
        if (radioPresenter != null) {
            if (radioPresenter.callBackInterface != null) {
                radioPresenter.callBackInterface.radioPre();
            } else {
                radioPresenter.setStepPrev();
            }
        }
    }


    @Override
    public void radioSearchNext() throws RemoteException {
        if (radioPresenter != null) {
            if (radioPresenter.callBackInterface != null) {
                radioPresenter.callBackInterface.radioSearchNext();
            } else {
                radioPresenter.setNext();
            }
        }
    }

    @Override
    public void radioSearchPre() throws RemoteException {
        if (radioPresenter != null) {
            if (radioPresenter.callBackInterface != null) {
                radioPresenter.callBackInterface.radioSearchPre();
            } else {
                radioPresenter.setPrev();
            }
        }
    }

    @Override
    public void radioSetChannel(String channel) throws RemoteException {
        if (radioPresenter != null) {
            if (radioPresenter.callBackInterface != null) {
                radioPresenter.callBackInterface.radioSetChannel(channel);
            } else {
                try {
                    // The channel must be plain decimal integer text: "9810" tunes to 9810, while
                    // "98.1" or null throws, is caught and printed, and setRadioFreq is never
                    // called.
                    radioPresenter.setRadioFreq(Integer.parseInt(channel));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void radioBand(int band) throws RemoteException {
        if (radioPresenter != null) {
            if (radioPresenter.callBackInterface != null) {
                radioPresenter.callBackInterface.radioBand(band);
            } else {
                // Sets the explicit band number from the service, whereas radioBandChange calls
                // the no-argument setBand.
                radioPresenter.setBand(band);
            }
        }
    }

    @Override
    public void radioBandChange() throws RemoteException {
        if (radioPresenter != null) {
            if (radioPresenter.callBackInterface != null) {
                radioPresenter.callBackInterface.radioBandChange();
            } else {
                radioPresenter.setBand();
            }
        }
    }

    /**
     * 扩展接口,切换到上一个或下一个电台频道
     * @param bundle
     * @throws RemoteException
     */
    @Override
    public void extendedInterface(Bundle bundle) throws RemoteException {
        // The bundle must not be null, since the action is read before the presenter check.
        String action = bundle.getString("action");
        if (radioPresenter != null) {
            if (radioPresenter.callBackInterface != null) {
                radioPresenter.callBackInterface.extendedInterface(bundle);
            } else {
                // On this path the bundle must carry an "action" string, because switching on a
                // null String throws a NullPointerException. Actions other than "nextChannel" and
                // "preChannel" are ignored.
                switch (action){
                    case "nextChannel":
                        radioPresenter.next();
                        break;
                    case "preChannel":
                        radioPresenter.prev();
                        break;
                }
            }
        }
    }
}
