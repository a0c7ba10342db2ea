package com.tw.service.xt.aidl;

import android.os.Bundle;

/**
 * Music commands the centre service sends to the registered music app.
 */
interface IMusicCallBack {
    void musicNext();

    void musicPre();

    void musicPlay();

    void musicPause();

    void musicMode(int mode);

    void extendedInterface(in Bundle bundle);
}
