package com.pelvivel.xtlibrary.twproject.interfaces;

import android.os.Bundle;

/**
 * Bluetooth commands from the centre service, handed to a library user through BTPresenter in
 * place of the presenter's own handling; extra commands travel as a Bundle through
 * extendedInterface.
 */
public interface IBTCallBackInterface {
    void btCall(String number);

    void btAccept();

    void btHangUP();

    void btOpenMusic();

    void btPlayMusic();

    void btPre();

    void btNext();

    void btGetPhoneStatus();

    /**
     * Commands that have no method of their own arrive here as a Bundle.
     */
    void extendedInterface(Bundle bundle);
}
