package com.pelvivel.xtlibrary.twproject;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import com.pelvivel.xtlibrary.twproject.bt.presenter.BTPresenter;
import com.pelvivel.xtlibrary.twproject.imp.BTCallBackImp;
import com.pelvivel.xtlibrary.twproject.imp.MusicCallBackImp;
import com.pelvivel.xtlibrary.twproject.imp.RadioCallBackImp;
import com.pelvivel.xtlibrary.twproject.imp.VideoCallBackImp;
import com.pelvivel.xtlibrary.twproject.music.presenter.MusicPresenter;
import com.pelvivel.xtlibrary.twproject.presenter.BasePresenter;
import com.pelvivel.xtlibrary.twproject.radio.presenter.RadioPresenter;
import com.pelvivel.xtlibrary.twproject.video.presenter.VideoPresenter;
import com.tw.service.xt.aidl.IBTCallBack;
import com.tw.service.xt.aidl.IMusicCallBack;
import com.tw.service.xt.aidl.IRadioCallBack;
import com.tw.service.xt.aidl.ITWCommandAidl;
import com.tw.service.xt.aidl.IVideoCallBack;

/**
 * Link to the head unit's centre service. It binds the service once and registers with it the
 * callback of the live presenter, so the centre service's commands reach that presenter.
 */
public class XTManage {
    private static final String TAG = "XTManage";

    /**
     * Action and package of the centre service.
     */
    private static final String ACTION_SERVICE = "com.tw.service.xt.aidl";
    private static final String PACKAGE_SERVICE = "com.tw.service.xt";

    /**
     * volatile, so the unlocked check in getInstant never sees a half-built instance.
     */
    private static volatile XTManage xtManage = null;

    /**
     * The centre service, null until it is connected and again after it is lost.
     */
    public ITWCommandAidl mITWService;
    private boolean mBind;
    private BasePresenter mPresenter;
    /**
     * The callback registered with the centre service for mPresenter.
     */
    private IInterface mCallBack;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected:" + name);
            mITWService = ITWCommandAidl.Stub.asInterface(service);
            // A presenter set before the service connected, or before it came back after a loss,
            // gets its callback here.
            register();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected:" + name);
            // The callback went with the service; it is registered again when the service comes back.
            mITWService = null;
            mCallBack = null;
        }
    };

    public static XTManage getInstant() {
        // The unlocked check skips the lock once the instance exists; the second check, inside the
        // lock, stops two threads from both creating one.
        if (xtManage == null) {
            synchronized (XTManage.class) {
                if (xtManage == null) {
                    xtManage = new XTManage();
                }
            }
        }
        return xtManage;
    }

    /**
     * Binds the centre service through the application context; later calls do nothing once the
     * bind has been accepted.
     */
    public void init(Context context) {
        if (!mBind) {
            Intent intent = new Intent(ACTION_SERVICE);
            intent.setPackage(PACKAGE_SERVICE);
            // The application context keeps the binding from depending on the calling screen's
            // lifetime. If bindService returns false, mBind stays false and the next init tries
            // again.
            mBind = context.getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Replaces the registered presenter. Its callback is registered at once when the service is
     * connected, otherwise when it connects.
     */
    public void setPresenter(BasePresenter presenter) {
        // Must run before mPresenter is assigned, because unRegister clears mPresenter.
        unRegister();
        mPresenter = presenter;
        if (mITWService != null) {
            register();
        }
    }

    /**
     * Registers the callback that matches mPresenter; other presenters get none.
     */
    private void register() {
        // A null presenter, or one of another type, registers nothing and leaves mCallBack null.
        try {
            if (mPresenter instanceof BTPresenter) {
                BTCallBackImp callBack = new BTCallBackImp(mPresenter, mITWService);
                mITWService.registerBTCallBack(callBack);
                // Set only after the service accepted the registration, so when registration
                // throws, unRegister has nothing to remove.
                mCallBack = callBack;
            } else if (mPresenter instanceof MusicPresenter) {
                MusicCallBackImp callBack = new MusicCallBackImp(mPresenter);
                mITWService.registerMusicCallBack(callBack);
                mCallBack = callBack;
            } else if (mPresenter instanceof RadioPresenter) {
                RadioCallBackImp callBack = new RadioCallBackImp(mPresenter, mITWService);
                mITWService.registerRadioCallBack(callBack);
                mCallBack = callBack;
            } else if (mPresenter instanceof VideoPresenter) {
                VideoCallBackImp callBack = new VideoCallBackImp(mPresenter);
                mITWService.registerVideoCallBack(callBack);
                mCallBack = callBack;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the registered callback and presenter. Calling it with nothing registered does nothing.
     */
    public void unRegister() {
        // With the service gone there is nothing to unregister remotely, but the local state below
        // is still cleared.
        if (mITWService != null && mCallBack != null) {
            try {
                if (mCallBack instanceof IBTCallBack) {
                    mITWService.unRegisterBTCallBack((IBTCallBack) mCallBack);
                } else if (mCallBack instanceof IMusicCallBack) {
                    mITWService.unRegisterMusicCallBack((IMusicCallBack) mCallBack);
                } else if (mCallBack instanceof IRadioCallBack) {
                    mITWService.unRegisterRadioCallBack((IRadioCallBack) mCallBack);
                } else if (mCallBack instanceof IVideoCallBack) {
                    mITWService.unRegisterVideoCallBack((IVideoCallBack) mCallBack);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Cleared even when the remote unregister threw, so the next setPresenter starts empty.
        mCallBack = null;
        mPresenter = null;
    }
}
