package com.pelvivel.xtlibrary.twproject.bt.btUtils;

import com.pelvivel.xtlibrary.twproject.bt.bean.TWContact;
import com.pelvivel.xtlibrary.twproject.bt.bean.TWDevice;
import com.pelvivel.xtlibrary.twproject.bt.bean.TWRecorder;

import java.util.ArrayList;

/**
 * The shared Bluetooth state: one instance, read and written by BTModel, the Bluetooth screens
 * and services. Fields are public and unguarded; BTModel writes them on its handler's thread.
 */
public class CommonData {

    /**
     * Created with the class, so getInstance needs no lock and never returns null.
     */
    private static final CommonData commonData = new CommonData();

    /**
     * 联系人：手机、SIM卡、全部、收藏
     */
    public ArrayList<TWContact> phoneBookList = new ArrayList<>();
    public ArrayList<TWContact> simDataList = new ArrayList<>();
    public ArrayList<TWContact> allDataList = new ArrayList<>();
    public ArrayList<TWContact> collectDataList = new ArrayList<>();

    /**
     * 通话记录：来电、去电、未接
     */
    public ArrayList<TWRecorder> inCallRecordList = new ArrayList<>();
    public ArrayList<TWRecorder> outCallRecordList = new ArrayList<>();
    public ArrayList<TWRecorder> missCallRecordList = new ArrayList<>();

    /**
     * 配对列表, kept once per MAC address.
     */
    public ArrayList<TWDevice> pairList = new ArrayList<>();

    /**
     * Whether the contact list and the favourite list have come back, so favourites can be
     * matched.
     */
    public boolean contactReturnCompleted;
    public boolean collectReturnCompleted;

    /**
     * Link state: 0, 1 or 2, where 2 is connected.
     */
    public int mCurrentHFP;
    /**
     * The connected device's name and address; null when none is connected.
     */
    public String mCurrentName;
    public String mCurrentMac;
    /**
     * This unit's own Bluetooth name and PIN.
     */
    public String mDeviceName;
    public String mDevicePin;
    public int mDownLoadState;

    /**
     * Call state as the module reports it: 0 idle, 2 active (see BTModel for the others).
     */
    public int mCallState;
    public String mCallName;
    public String mCallNumber;
    /**
     * The second call.
     */
    public String mCallName2;
    public String mCallNumber2;
    public boolean isAnswer3Call;
    /**
     * Set by the screen showing two calls, whose hang-up does not go through hungUp.
     */
    public boolean multiCall;
    /**
     * Seconds of the active call.
     */
    public int callTime;

    /**
     * The view shown now, and the one shown before the call; -1 means none is saved.
     */
    public int currentViewId;
    /**
     * Starts at -1, so nothing counts as saved until a view id is stored.
     */
    public int prevViewId = -1;

    /**
     * The current audio source of the head unit; 8 is Bluetooth music.
     */
    public int mSource;
    public boolean playState;
    public String musicTitle;
    public String musicArtist;

    /**
     * Whether a Bluetooth screen is resumed, so the wheel keys become key events.
     */
    public boolean activityResume;
    /**
     * Whether the Bluetooth screen is in split-screen mode.
     */
    public boolean isSplit;
    /**
     * Contacts and favourites go to the per-device database when set by a library user; otherwise
     * to the module and to preferences.
     */
    public boolean usbDatabase = false;

    /**
     * Private, so the instance from getInstance is the only one.
     */
    private CommonData() {
    }

    public static CommonData getInstance() {
        return commonData;
    }
}
