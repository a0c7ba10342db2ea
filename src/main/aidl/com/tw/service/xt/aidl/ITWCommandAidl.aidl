package com.tw.service.xt.aidl;

import com.tw.service.xt.aidl.IBTCallBack;
import com.tw.service.xt.aidl.IMusicCallBack;
import com.tw.service.xt.aidl.IRadioCallBack;
import com.tw.service.xt.aidl.IVideoCallBack;

/**
 * The head unit's centre service: apps register the callback of their module here and report
 * their Bluetooth state back.
 */
interface ITWCommandAidl {
    void registerBTCallBack(IBTCallBack callBack);

    void unRegisterBTCallBack(IBTCallBack callBack);

    void registerMusicCallBack(IMusicCallBack callBack);

    void unRegisterMusicCallBack(IMusicCallBack callBack);

    void registerRadioCallBack(IRadioCallBack callBack);

    void unRegisterRadioCallBack(IRadioCallBack callBack);

    void registerVideoCallBack(IVideoCallBack callBack);

    void unRegisterVideoCallBack(IVideoCallBack callBack);

    /** The Bluetooth call state. */
    void btSetPhoneStatus(int status);

    /** The Bluetooth link state. */
    void btSetConnectedStatus(int status);

    /** A change of the Bluetooth call state, with the other party's name and number. */
    void btSetCallStatus(int status, String name, String number);
}
