package com.tw.service.xt.aidl;

import android.os.Bundle;

/**
 * Radio commands the centre service sends to the registered radio app.
 */
interface IRadioCallBack {
    void radioNext();

    void radioPre();

    void radioSearchNext();

    void radioSearchPre();

    void radioSetChannel(String channel);

    void radioBand(int band);

    void radioBandChange();

    void extendedInterface(in Bundle bundle);
}
