package com.tw.service.xt.aidl;

import android.os.Bundle;

/**
 * Bluetooth commands the centre service sends to the registered Bluetooth app.
 */
interface IBTCallBack {
    void btCall(String btCall);

    void btAccept();

    void btHangUP();

    void btOpenMusic();

    void btPlayMusic();

    void btPre();

    void btNext();

    /** Asks for the call state, answered with ITWCommandAidl.btSetPhoneStatus. */
    void btGetPhoneStatus();

    /** Asks for the link state, answered with ITWCommandAidl.btSetConnectedStatus. */
    void btGetConnectedStatus();

    void extendedInterface(in Bundle bundle);
}
