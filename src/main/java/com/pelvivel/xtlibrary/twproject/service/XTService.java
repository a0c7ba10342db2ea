/*
 * Base service that creates a presenter when it is created and registers itself with it if it is a
 * BaseView. 2.5 seconds after the latest start command, it hands the presenter to the XTManage
 * singleton. Repeated starts cancel the pending message, so only one hand-off happens per burst.
 * onDestroy cancels any pending hand-off, unregisters from XTManage and deletes the presenter.
 */
package com.pelvivel.xtlibrary.twproject.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.pelvivel.xtlibrary.twproject.XTManage;
import com.pelvivel.xtlibrary.twproject.presenter.BasePresenter;
import com.pelvivel.xtlibrary.twproject.view.BaseView;

public abstract class XTService<P extends BasePresenter> extends Service {
    private static final String TAG = "XTService";

    private static final int MSG_BIND = 0xff01;


    public P mPresenter;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null lets the service be started but not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initView();
    }

    private Handler mHandler = new Handler() {
        private int mCount = 0;
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == MSG_BIND){
                XTManage.getInstant().init(getApplicationContext());
                XTManage.getInstant().setPresenter(mPresenter);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mHandler.removeMessages(MSG_BIND);
        // Starts at 0 s and 1 s leave a single MSG_BIND that fires at 3.5 s.
        mHandler.sendEmptyMessageDelayed(MSG_BIND,2500);
        return super.onStartCommand(intent, flags, startId);
    }

    protected void initView(){
        // The guard keeps an existing presenter; only after onDestroy nulls it can a new one be
        // made.
        if (mPresenter==null){
            mPresenter = getPresenter();
            if (this instanceof BaseView){
                mPresenter.add((BaseView) this);
            }
        }
    }

    /**
     * Creates the presenter used by this service.
     */
    public abstract P getPresenter();

    @Override
    public void onDestroy() {
        // The presenter is dropped after unregistering, and a pending MSG_BIND goes with it.
        super.onDestroy();
        mHandler.removeMessages(MSG_BIND);
        XTManage.getInstant().unRegister();
        mPresenter.delete();
        mPresenter = null;
    }
}
