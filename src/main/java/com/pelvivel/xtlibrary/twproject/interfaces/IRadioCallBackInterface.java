/*
 * Callback contract for radio control: stepping or seeking channels, changing or setting the band,
 * tuning a frequency string, and a Bundle for extras.
 */
package com.pelvivel.xtlibrary.twproject.interfaces;

import android.os.Bundle;

public interface IRadioCallBackInterface {
    void radioNext();
    void radioPre();
    void radioSearchNext();
    void radioSearchPre();
    void radioBandChange();

    void radioSetChannel(String frequency);

    void radioBand(int radioBand);

    void extendedInterface(Bundle bundle);
}
