package com.pelvivel.xtlibrary.twproject.bt.view;

import com.pelvivel.xtlibrary.twproject.bt.bean.TWContact;
import com.pelvivel.xtlibrary.twproject.view.BaseView;

import java.util.ArrayList;

/**
 * 蓝牙模块的view
 */
public interface BTView extends BaseView {


    /**
     * 控制蓝牙音乐播放
     * <p>
     * control: 1:上一曲,2:下一曲 4 ：播放 5 ：暂停    (新增)6：打开蓝牙音乐 7：关闭蓝牙音乐
     */
    void onKeyDown(int control, boolean localMode);


    /**
     * 当前返回的通话状态信息,建议处理好
     * @param leftTime 剩余时间,单位s
     */
    void onCallTime(int leftTime);

    /**
     * 获取到通话state信息
     *
     * @param state   0：挂断 1：接听 2：拨号
     */
    void onCallStateInfo(int state, String clipPairingCode,String clipPairingCodeInfo);
    /**
     * Same parameters as onCallStateInfo; which of the two a caller receives depends on the
     * presenter, so implement both.
     */
    void onCallStateInfo2(int state, String clipPairingCode,String clipPairingCodeInfo);

    /**
     * 联系人数据开始返回
     */
    void onBtContactReturnStart();

    /**
     * 联系人数据返回结束
     */
    void onBtContactReturnEnd(int size);

    /**
     * 回调一组电话簿的数据
     *
     * @param mContactData arraylist contact object
     */
    void onBtContactData(ArrayList<TWContact> mContactData);

    /**
     * 回调收藏的联系人信息
     *
     * @param favoriteData
     */
    void onFavoriteContactData(ArrayList<TWContact> favoriteData);

    /**
     * 响应方获取当前的蓝牙连接设备人名称
     *
     * @param bName
     */
    void onBtNameInfo(String bName);

    /**
     * 蓝牙配对码
     *
     * @param pinCode 蓝牙配对码  6个字节
     */
    void onBtPinInfo(String pinCode);

    /**
     * 软件版本信息j
     *
     * @param version
     */
    void onVersionInfo(String version);

    /**
     * 手机的信号和电量
     *
     * @param infoType
     * @param typeValue
     */
    void notifyPhoneInfo(int infoType, int typeValue);


    /**
     * 当搜索到蓝牙设备之后的回调
     */
    void onDeviceSearch(int searchId, String name, String macAddr);

    /**
     * 返回配对设备的信息
     */
    void onPairInfo(int pairId, String name, String macAddr);



    /**
     * 获取到通话记录get DialData byPerson or byNumber
     *
     * @param name   号码为number时，为null
     * @param number name为null时,有通话记录名称，无通话记录为numberName
     */
    void onInCallRecord(String name, String number);

    /**
     * 当前设备配对结论(已配对或者未配对)
     *
     * @param pair
     */
    void onPairResult(boolean pair);

    /**
     * 设备MAC地址
     *
     * @param macAddr
     */
    void onDeviceMacInfo(String macAddr);


    /*-----------------------------------------------------------------------*/
    /*-------------------------------手动配对---------------------------------*/
    /*-----------------------------------------------------------------------*/

    /**
     * 设备HFP 连接状态
     *
     * @param state 1：已连接   0：未连接
     */
    void onDeviceHFP(int state);
    /**
     * Companion to onDeviceHFP; the state values are not documented here, so check the caller
     * before assuming the same 1/0 meaning.
     */
    void onDeviceHFPInfo(int state);
    void onMuteState(boolean isMute);

    /**
     * 蓝牙配对状态 配对成功或配对失败
     */
    void onPairState(int state);

    /**
     * Receives the current Bluetooth track title and artist; either may arrive empty from the
     * phone.
     */
    void handlerID3Info(String song, String singer);
    /**
     * The control codes are presumably those listed on onKeyDown, but that is not shown here.
     */
    void controlBtMusic(int control);

    /**
     * 蓝牙音乐播放状态
     * @param state
     */
    void btMusicPlayState(boolean  state);

    /**
     * 主机返回手机状态
     * @param state
     */
    void onSourceChange(int state);

    /**
     * 主机返回音量大小
     * @param state
     */
    void onVoiceSwitch(int state);

    /**
     * 蓝牙升级返回升级数据
     */
    void onBTUpgradeFileLoad(String filePath, boolean justCheckVersion);

    /**
     * Called before a fresh batch of onInCallRecord, onOutCallRecord and onMissCallRecord, so
     * views should drop old records here.
     */
    void onClearCallRecord();

    void onOutCallRecord(String name, String number);

    void onMissCallRecord(String name, String number);
    /**
     * 从本地清除拨号pb数据
     */
    void clearPhoneBookData();

    /**
     * 收集电话簿数据
     */
    void onPhoneBookData(String name, String number);
    /**
     * 从本地清除SIM数据
     */
    void clearSimData();

    /**
     * 收集SIM数据
     */
    void onSIMData(String name, String number);

    /**
     * Download progress state for the phone book; pairs with onBtContactReturnStart and
     * onBtContactReturnEnd.
     */
    void onContactDownLoadState(int state);



    /**
     * Reports the auto-answer and auto-connect settings together, so a view can refresh both
     * switches at once.
     */
    void onAutoAnswerAndConnect(int answerState, int connectState);

    /**
     * Reports the auto-sync setting and the module's device id.
     */
    void onSettingInfo(int autoSync, int deviceID);

    void onRingState(int state);

    /**
     * Signals that favorite flags have been checked, after which onFavoriteContactData content can
     * be trusted as complete.
     */
    void onCheckFavoriteStateCompleted();

    /**
     * The state is reported alongside the success flag; use isSuccess to decide the outcome.
     */
    void onBtUpgradeResult(int state,boolean isSuccess);
}
