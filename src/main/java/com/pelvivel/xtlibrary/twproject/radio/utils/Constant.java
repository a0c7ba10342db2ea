/*
 * Holds the AM and FM band frequency limits, two request codes, and activity state codes used by
 * the radio code.
 */
package com.pelvivel.xtlibrary.twproject.radio.utils;

public class Constant {
    public final static int AM_MIN = 364,
    AM_MAX = 1882,
    FM_MIN = 8175,
    FM_MAX = 11337,
    FM2_MIN = 6370,
    FM2_MAX = 7635,
    FMJ_MIN = 7305,
    FMJ_MAX = 9202,
    REQUEST_SERVICE = 0x9e00,
    REQUEST_SOURCE = 0x9e11;
    public final static int ACTIVITY_RUSEME = 1;
    public final static int ACTIVITY_PAUSE  = 0x81;
}
