/*
 * Mutable holder that pairs an int frequency and mPty with two strings.
 */
package com.pelvivel.xtlibrary.twproject.radio.bean;

public class FreqPs {
    public int mFreq;
    public int mPty;
    public String mPs;
    public String mXPs;
}
