/*
 * Callback contract for video transport commands, plus a Bundle for any further requests.
 */
package com.pelvivel.xtlibrary.twproject.interfaces;

import android.os.Bundle;

public interface IVideoCallBackInterface {
    void videoNext();

    void videoPre();

    void videoPlay();

    void videoPause();

    void extendedInterface(Bundle bundle);
}
