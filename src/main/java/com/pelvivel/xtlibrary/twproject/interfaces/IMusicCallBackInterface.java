/*
 * Callback contract for music transport commands, with a mode setter and a Bundle for any further
 * requests.
 */
package com.pelvivel.xtlibrary.twproject.interfaces;

import android.os.Bundle;

public interface IMusicCallBackInterface {
    void musicNext();

    void musicPre();

    void musicPlay();

    void musicPause();

    void musicMode(int mode);

    void extendedInterface(Bundle bundle);
}
