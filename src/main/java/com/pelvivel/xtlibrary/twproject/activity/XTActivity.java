/*
 * Base activity that ties a presenter and a theme-plugin loader into the Android lifecycle.
 * onCreate records whether the activity is in multi-window mode before the base class runs. Each
 * onStart calls initThemePlugin, which reads the theme config, registers this activity with
 * ThemeManager and a receiver for theme-change broadcasts, and starts a switch when the sub-theme
 * file exists. Theme-change broadcasts repeat that load, and onThemeSwitchFinish keeps the
 * resulting plugin context. onDestroy releases the presenter and both registrations. Subclasses
 * supply the presenter, the theme APK name and the switch info.
 */
package com.pelvivel.xtlibrary.twproject.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelvivel.xtlibrary.twproject.presenter.BasePresenter;
import com.pelvivel.xtlibrary.twproject.theme.IThemeSwitchStatus;
import com.pelvivel.xtlibrary.twproject.theme.ThemeConfig;
import com.pelvivel.xtlibrary.twproject.theme.ThemeHelper;
import com.pelvivel.xtlibrary.twproject.theme.ThemeManager;
import com.pelvivel.xtlibrary.twproject.theme.ThemeSwitchInfo;
import com.pelvivel.xtlibrary.twproject.theme.ThemeUtil;
import com.pelvivel.xtlibrary.twproject.view.BaseView;

import java.io.File;

/**
 * Description:activity 基类
 */
public abstract class XTActivity<P extends BasePresenter> extends BaseActivity implements IThemeSwitchStatus {
    /**
     * Set only in onCreate, from the platform's multi-window state on Android N and later; it
     * stays false on older versions, and this class never updates it afterwards.
     */
    public boolean isSplitMode = false;
    public P mPresenter;
    /**
     * Stays null until initThemePlugin runs with a non-empty theme APK name; the broadcast
     * receiver reads it.
     */
    protected ThemeConfig themeConfig;
    /**
     * Null until a theme switch finishes and onThemeSwitchFinish stores the plugin's context.
     */
    protected Context pluginContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the flag is already set when the base class's creation
        // steps run.
        getMultiWindowMode();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on every start, after the base onStart has run.
        initThemePlugin();
    }

    /**
     * 页面初始化操作
     */
    @Override
    protected void initView() {
        // Builds the presenter only once; a repeated initView keeps the existing presenter and
        // does not attach the view again.
        if (mPresenter == null) {
            mPresenter = getPresenter();
            // Activities that do not implement BaseView get a presenter with no view attached.
            if (this instanceof BaseView) {
                mPresenter.add((BaseView) this);
            }
        }
    }

    /**
     * 加载数据
     */
    @Override
    protected void loadData() {
        super.loadData();
    }

    /**
     * 初始化插件动态加载
     */
    public void initThemePlugin() {
        // With a null or empty name, nothing is registered, so the receiver is never registered
        // and onDestroy's unregister has to tolerate that.
        if(TextUtils.isEmpty(getThemeApkName())){
            return;
        }

        /*动态加载插件*/
        themeConfig = new ThemeConfig();
        themeConfig.setSubThemeApkName(getThemeApkName());
        // The config is passed through parsingThemeConfig with the JSON file name before
        // getSubThemePath is read below.
        ThemeUtil.parsingThemeConfig(themeConfig, ThemeConfig.THEME_CONFIG_JSON_FILE);
        /*1、注册插件，监听皮肤启动加载结果*/
        ThemeManager.get().registerThemeSwitchStatus(this);
        /*2、监听更新主题广播*/
        IntentFilter filter = new IntentFilter();
        filter.addAction(ThemeConfig.NOTIFY_THEME_CHANGE);
        // Registered only after themeConfig is assigned, so onReceive never sees a null config.
        registerReceiver(mThemeBroadcastReceiver, filter);
        /*3、启动皮肤插件*/
        if (new File(themeConfig.getSubThemePath()).exists()) {
            // Returning null from getThemeInfo lets a subclass skip the switch even when the theme
            // file exists.
            ThemeSwitchInfo themeSwitchInfo = getThemeInfo();
            if(themeSwitchInfo == null){
                return;
            }
            // The info is filled from the sub-theme path before ThemeManager is told the switch is
            // starting.
            ThemeHelper.getThemeSwitchInfo(themeConfig.getSubThemePath(), themeSwitchInfo);
            ThemeManager.get().notifyThemeSwitchStart(themeSwitchInfo);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //删除P层
        if (mPresenter != null) {
            // The presenter is deleted before the reference is cleared; clearing it lets a later
            // initView build a new one.
            mPresenter.delete();
            mPresenter = null;
        }
        /*2、取消监听 皮肤更新广播*/
        ThemeManager.get().unregisterThemeSwitchStatus(this);
        // Android throws IllegalArgumentException when unregistering a receiver that was never
        // registered, as happens when getThemeApkName was empty; the catch absorbs that.
        try{
            if (mThemeBroadcastReceiver != null) {
                unregisterReceiver(mThemeBroadcastReceiver);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private void getMultiWindowMode(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            // isInMultiWindowMode exists only from API 24, which is why this call has both the
            // version check and @TargetApi.
            isSplitMode = this.isInMultiWindowMode();
        }
    }

    public abstract P getPresenter();

    @Override
    public void onThemeSwitchStart(ThemeSwitchInfo themeSwitchInfo) {

    }

    @Override
    public boolean onThemeSwitching(ThemeSwitchInfo themeSwitchInfo) {

        return false;
    }

    @Override
    public void onThemeSwitchFinish(ThemeSwitchInfo themeSwitchInfo, boolean result) {
        // Stores the plugin context whether or not the switch succeeded.
        pluginContext = themeSwitchInfo.getPlugin().getPluginContext();
    }

    @Override
    public int getOnStartPriority() {
        // All three callback priorities are 0.
        return 0;
    }

    @Override
    public int getOnSwitchingPriority() {
        return 0;
    }

    @Override
    public int getOnFinishPriority() {
        return 0;
    }

    public BroadcastReceiver mThemeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ThemeConfig.NOTIFY_THEME_CHANGE.equals(action)) {
                //type 为 1 时不重新加载皮肤
                int type = intent.getIntExtra("type",0);
                if(type == 1){
                    return;
                }

                // The config is parsed again so that a newly chosen sub-theme path is used.
                ThemeUtil.parsingThemeConfig(themeConfig, ThemeConfig.THEME_CONFIG_JSON_FILE);
                if (new File(themeConfig.getSubThemePath()).exists()) {
                    ThemeSwitchInfo themeSwitchInfo = getThemeInfo();
                    if(themeSwitchInfo == null){
                        return;
                    }
                    //重新启动动態加載，更新插件
                    ThemeHelper.getThemeSwitchInfo(themeConfig.getSubThemePath(), themeSwitchInfo);
                    ThemeManager.get().notifyThemeSwitchStart(themeSwitchInfo);
                }
            }
        }
    };

    /**
     * 自动铺满状态栏
     */
    public void automaticallyFillsTheStatusBar(){
        //全屏显示，自动铺满状态栏
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // From Lollipop on, content is laid out under a transparent status bar; older versions
        // fall back to translucent status and navigation flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            // The flags are ORed in, so the window's existing flags are kept.
            winParams.flags |= bits;
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            window.setAttributes(winParams);
        }
    }

    /**
     * 获取皮肤工程名称
     */
    public abstract String getThemeApkName();
    /**
     * 获取切换主题信息
     */
    public abstract ThemeSwitchInfo getThemeInfo();
}
