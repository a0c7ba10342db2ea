/*
 * Receives Bluetooth phone and music commands from the central service over the IBTCallBack binder
 * interface and routes each to the BTPresenter. For every command, a callBackInterface set on the
 * presenter takes priority; otherwise the presenter's own call or music method runs. The two
 * status queries instead read call or connection state from the presenter and push it back to the
 * service through the XTManage command service. If the constructor receives a presenter of another
 * type, every command is ignored.
 */
package com.pelvivel.xtlibrary.twproject.imp;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.pelvivel.xtlibrary.twproject.XTManage;
import com.pelvivel.xtlibrary.twproject.bt.presenter.BTPresenter;
import com.pelvivel.xtlibrary.twproject.presenter.BasePresenter;
import com.tw.service.xt.aidl.IBTCallBack;
import com.tw.service.xt.aidl.ITWCommandAidl;

/**
 *
 * 接收由中心层回调过来的一些具体指令,进行对应的业务处理
 */
public class BTCallBackImp extends IBTCallBack.Stub {

    private static final String TAG = "BTCallBackImp";
    /**
     * Kept from the constructor; the status queries below reach the service through XTManage
     * rather than this field.
     */
    private ITWCommandAidl mITWService;
    private BTPresenter btPresenter;

    /**
     *
     * @param basePresenter 回调接口进行相应方法处理的类（根据回调的模块类型决定）
     * @param mITWService
     */
    public BTCallBackImp(BasePresenter basePresenter,ITWCommandAidl mITWService) {
        this.mITWService = mITWService;
        // Only a BTPresenter is accepted, so any other BasePresenter leaves btPresenter null and
        // turns every callback into a no-op.
        if (basePresenter instanceof BTPresenter) {
            this.btPresenter = (BTPresenter) basePresenter;
        }
    }


    /**
     * 接收到中心层发过来的拨打电话指令
     * @param btCall 电话号码
     * @throws RemoteException
     */
    @Override
    public void btCall(String btCall) throws RemoteException {
        // With no presenter the dial request is dropped; with one, a registered callBackInterface
        // replaces the built-in dialing.
        if (btPresenter != null) {
            if (btPresenter.callBackInterface != null) {
                btPresenter.callBackInterface.btCall(btCall);
            } else {
                // Concatenating with an empty string passes the number through as text, and a null
                // argument becomes the four-character text "null".
                btPresenter.callOut(""+btCall);
            }
        }
    }

    /**
     * 接收到中心层发过来的接听电话指令
     *
     * @throws RemoteException
     */
    @Override
    public void btAccept() throws RemoteException {
        if (btPresenter != null) {
            if (btPresenter.callBackInterface != null) {
                btPresenter.callBackInterface.btAccept();
            } else {
                btPresenter.answer();
            }
        }
    }

    /**
     * 接收到中心层发过来的挂断电话指令
     *
     * @throws RemoteException
     */
    @Override
    public void btHangUP() throws RemoteException {
        if (btPresenter != null) {
            if (btPresenter.callBackInterface != null) {
                btPresenter.callBackInterface.btHangUP();
            } else {
                btPresenter.hungUp();
            }
        }
    }


    @Override
    public void btOpenMusic() throws RemoteException {
        if (btPresenter != null) {
            if (btPresenter.callBackInterface != null) {
                btPresenter.callBackInterface.btOpenMusic();
            } else {
                // Falls back to a play/pause toggle, so open-music flips the current playback
                // state rather than always starting it.
                btPresenter.playPauseMusic();
            }
        }
    }

    @Override
    public void btPlayMusic() throws RemoteException {
        if (btPresenter != null) {
            if (btPresenter.callBackInterface != null) {
                btPresenter.callBackInterface.btPlayMusic();
            } else {
                // Uses the same toggle as btOpenMusic, so a play command while already playing
                // pauses.
                btPresenter.playPauseMusic();
            }
        }
    }

    @Override
    public void btPre() throws RemoteException {
        if (btPresenter != null) {
            if (btPresenter.callBackInterface != null) {
                btPresenter.callBackInterface.btPre();
            } else {
                btPresenter.prevMusic();
            }
        }
    }

    @Override
    public void btNext() throws RemoteException {
        if (btPresenter != null) {
            if (btPresenter.callBackInterface != null) {
                btPresenter.callBackInterface.btNext();
            } else {
                btPresenter.nextMusic();
            }
        }
    }

    /**
     * 在IC卡拔出或者蓝牙连接状态断开的情况下 蓝牙模块连接的电话状态会立即变成没有电话
     * （中心层没有发指令过来的情况，只有当蓝牙断开并且蓝牙电话状态处于拨号中和接听电话中，没有蓝牙状态的情况下）
     *
     * @throws RemoteException
     */
    @Override
    public void btGetPhoneStatus() throws RemoteException {
        if (btPresenter != null) {
            // The current call state is read before dispatch, so the log shows the value the
            // service is about to receive.
            Log.d(TAG, "btGetPhoneStatus**777**btGetPhoneStatus#:" + btPresenter.getCallState());
            // In the fallback, the presenter's call state is sent to the service via
            // btSetPhoneStatus, so the big screen can restore its state even when the request
            // comes from commands cached before the app started.
            if (btPresenter.callBackInterface != null) {
                btPresenter.callBackInterface.btGetPhoneStatus();
            } else {
                /**当触发之前,因为应用未启动而缓存的数据此时会再走一遍该方法，那么想要知道大屏需要的数据，就需要用到这个set方法
                 * 携带大屏相应的状态**/
                XTManage.getInstant().mITWService.btSetPhoneStatus(btPresenter.getCallState());
            }
        }
    }

    /**
     * 获取蓝牙连接状态（IC卡拔出蓝牙断开没有及时回调给中心层，仅需要连接状态，不需要电话状态时，会调用此方法）
     *
     * @throws RemoteException
     */
    @Override
    public void btGetConnectedStatus() throws RemoteException {
        // Unlike the other commands, there is no callBackInterface branch here: whenever a
        // presenter exists, its connected state is always pushed back to the service.
        if (btPresenter != null) {
            Log.d(TAG, "btGetConnectedStatus**7777**btGetConnectedStatus#:" + btPresenter.getConnectedState());
            /**当触发之前,因为应用未启动而缓存的数据此时会再走一遍该方法，那么想要知道大屏需要的数据，就需要用到这个set方法
             * 携带大屏相应的状态**/
                XTManage.getInstant().mITWService.btSetConnectedStatus(btPresenter.getConnectedState());
        }
    }

    /**
     * 扩展接口
     *
     * @param bundle
     * @throws RemoteException
     */
    @Override
    public void extendedInterface(Bundle bundle) throws RemoteException {
        // The bundle must not be null, since its "action" is logged before any presenter check.
        Log.d(TAG, "extendedInterface:" + bundle.getString("action"));
        if (btPresenter != null) {
            // There is no built-in fallback here, so extended actions are lost unless a
            // callBackInterface is registered.
            if (btPresenter.callBackInterface != null) {
                btPresenter.callBackInterface.extendedInterface(bundle);
            }
        }
    }
}
