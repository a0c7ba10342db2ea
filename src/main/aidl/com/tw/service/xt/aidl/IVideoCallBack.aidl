package com.tw.service.xt.aidl;

import android.os.Bundle;

/**
 * Video commands the centre service sends to the registered video app.
 */
interface IVideoCallBack {
    void videoPre();

    void videoNext();

    void videoPlay();

    void videoPause();

    void extendedInterface(in Bundle bundle);
}
