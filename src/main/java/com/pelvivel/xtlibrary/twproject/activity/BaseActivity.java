package com.pelvivel.xtlibrary.twproject.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Description:activity 最底层基类
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs before loadData, so what initView builds (the presenter) is there when
        // loadData and the subclasses' onCreate and onResume use it.
        initView();
        // loadData does nothing here; subclasses override it to load once the view and presenter
        // exist.
        loadData();
    }

    /**
     * 页面初始化操作
     */
    protected abstract void initView();

    /**
     * 加载数据
     */
    protected void loadData() {

    }
}
