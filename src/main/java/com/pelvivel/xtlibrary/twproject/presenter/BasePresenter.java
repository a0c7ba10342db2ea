/*
 * Base for presenters that pair a view, held only through a weak reference, with a model supplied
 * by the subclass. Construction initializes XTManage.getInstant() with the context and registers
 * this presenter there. delete() unregisters it and drops the view, after which get() returns
 * null.
 */
package com.pelvivel.xtlibrary.twproject.presenter;

import android.content.Context;
import android.os.Handler;

import com.pelvivel.xtlibrary.twproject.XTManage;
import com.pelvivel.xtlibrary.twproject.model.BaseModel;
import com.pelvivel.xtlibrary.twproject.view.BaseView;

import java.lang.ref.WeakReference;

public abstract class BasePresenter<V extends BaseView,M extends BaseModel> {

    public M mModel;
    public Context mContext;
    public Handler mHandler = new Handler();
    private WeakReference<V> mWeakReference;

    public BasePresenter(Context context) {
        mContext = context;
        // This runs the subclass's getModel() before the subclass's constructor body and field
        // initializers, so an override must not depend on subclass fields.
        mModel = getModel();
        XTManage.getInstant().init(mContext);
        XTManage.getInstant().setPresenter(this);
    }

    public abstract M getModel();

    public void add(V v){
        mWeakReference = new WeakReference<>(v);
    }

    public V get(){
        return mWeakReference == null ? null :mWeakReference.get();
    }

    public void delete(){
        XTManage.getInstant().unRegister();
        if (mWeakReference != null) {
            mWeakReference.clear();
            mWeakReference = null;
        }
    }

    public void onDestroy(){

    }
}
