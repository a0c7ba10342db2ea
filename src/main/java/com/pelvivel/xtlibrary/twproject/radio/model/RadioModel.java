/*
 * Mirrors the state of a radio unit reached through a TWRadio link and passes each change on to
 * every registered RadioModelView. Callers take the single instance from getInstance, call
 * onCreate to attach mHandler to the link, and then call initRadioData to send the start-up
 * commands, build the 18 preset slots and claim the service and source. Replies arrive as Messages
 * on mHandler, which routes them by msg.what to methods that update the cached band, frequency,
 * flag and range fields and notify the views. User actions go the other way as write calls on the
 * same link. Preset names are stored per band in a text file with one line per slot.
 */
package com.pelvivel.xtlibrary.twproject.radio.model;

import android.app.Instrumentation;
import android.content.Context;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.pelvivel.xtlibrary.twproject.model.BaseModel;
import com.pelvivel.xtlibrary.twproject.presenter.BasePresenter;
import com.pelvivel.xtlibrary.twproject.radio.bean.FreqPs;
import com.pelvivel.xtlibrary.twproject.radio.radioutils.TWRadio;
import com.pelvivel.xtlibrary.twproject.radio.utils.Constant;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RadioModel<P extends BasePresenter> extends BaseModel {
    private static final String TAG = "RadioModel";
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile RadioModel mRadioModel = null;
    /**
     * The 18 preset slots. They are null until initRadioData builds them, so prev, next and the
     * 1026 handler rely on that call. A slot whose mFreq is 0 counts as empty and is skipped by
     * prev and next.
     */
    private FreqPs[] mFreqPs;
    /**
     * While true, prev and next return at once. Key 84 and setAs clear it and refresh every list
     * row; setPty sets it.
     */
    private boolean mPty;
    /**
     * Labels for PTY codes 0 to 31, each padded to eight characters. getPtyList returns this same
     * array rather than a copy.
     */
    private String[] mPtyList = new String[] {"  None  ", "  News  ", "Affairs ", "  Info  ", " Sport  ", "Educate ", " Drama  ", "Culture ", "Science ", " Varied ", " Pop M  ", " Rock M ", " Easy M ", "Light M ", "Classics", "Other M ", "Weather ", "Finance ", "Children", " Social ", "Religion", "Phone In", " Travel ", "Leisure ", "  Jazz  ", "Country ", "Nation M", " Oldies ", " Folk M ", "Document", "  Test  ", " Alarm  "};
    protected boolean mRds;
    /**
     * Last RDS bit set from command 1028. Bits 2, 4, 32, 64 and 128 drive the RdsTA, REG, TA, AF
     * and RdsTP callbacks, and the AF, TA and REG toggles read it to decide which value to send.
     */
    protected int mRdsFlag;
    private int mFreq;
    /**
     * Index of the current preset slot, or -1 when there is none. It is reset on every band change
     * and set by arg1 4 of command 1025; prev and next start their search from it.
     */
    private int mCurrentSFreq;
    protected int mBand;
    /**
     * Last flag word from arg1 0 of command 1025. Bit 4 is the channel setting, 8 is loc/dx, 16 is
     * ST, and bit 128 gates screen switching in command 1026.
     */
    private int mFlag;
    protected int mRegion;
    /**
     * These range defaults apply until command 1030 reports real values. Whenever the FM1 limits
     * or step change, the FM2 set is overwritten with the same values.
     */
    private int mFM1Max = 10800;
    private int mFM1Min = 8750;
    private int mAMMax = 1629;
    private int mAMMin = 522;
    private int mFM1Config = 5;
    private int mAMConfig = 9;
    public int mFM2Max = 10800;
    public int mFM2Min = 8750;
    public int mFM2Config = 5;
    /**
     * Null after onServiceDestroy; isPresenterReady reports whether it is still set.
     */
    private TWRadio mTWUtil = null;
    private int mSource;
    protected int mActivity;
    /**
     * Last value passed to requestService. The band methods act only when (mService & 0x8f) == 1:
     * for example, 1 passes, while 129 masks to 129 and is rejected.
     */
    public int mService;
    private Context mContext;
    /**
     * Filled from the MCU version string in command 266. A value of 9 limits setBand to bands 0
     * and 1.
     */
    public int mRadioVersion;
    public String mMcuVersion;

    /**
     * A concurrent map, so views can register or leave while a handler callback is iterating over
     * it. Adding a view under a tag that is already present replaces the earlier view.
     */
    private Map<String, RadioModelView> modelViewMap = new ConcurrentHashMap<>();
    /**
     * Field initializers, mHandler among them, run before this body, so the handler already exists
     * here. It is attached to the link only in onCreate.
     */
    private RadioModel() {
        mTWUtil = TWRadio.open();
    }
    /**
     * Double-checked creation. The thread making the first call must have a Looper, because
     * mHandler is built with the Handler(Callback) constructor, which binds to the calling
     * thread's Looper.
     */
    public static RadioModel getInstance() {
        if (mRadioModel == null) {
            synchronized (RadioModel.class) {
                if (mRadioModel == null) {
                    mRadioModel = new RadioModel();
                }
            }
        }
        return mRadioModel;
    }
    /**
     * Must run before initRadioData so that the replies to its commands reach mHandler. When the
     * link is already closed, only the context is stored.
     */
    public void onCreate(Context context) {
        mContext = context.getApplicationContext();
        if (null != mTWUtil) {
            Log.d(TAG, "RadioModel: Model create ");
            mTWUtil.addHandler(TAG, mHandler);
        }
    }
    /**
     * A view added after initRadioData misses the initial onRadioCollectList push, but it can read
     * the live slots through getPsList.
     */
    public void addRadioModelView(String viewTag, RadioModelView view) {
        modelViewMap.put(viewTag, view);
    }
    public void removeRadioModeView(String viewTag) {
        modelViewMap.remove(viewTag);
    }
    public void removeAllRadioModeView() {
        modelViewMap.clear();
    }
    /**
     * Gives up the source but leaves the handler attached and the link open, unlike
     * onServiceDestroy.
     */
    public void onDestroyActivity() {
        if (mTWUtil != null){
            requestSource(false);
        }
    }
    public void onServiceDestroy() {
        // Teardown runs only once every view has unregistered, and only while the link is open;
        // otherwise the radio link stays open for the views that remain.
        if (modelViewMap.isEmpty() && mTWUtil != null) {
            // The source is relinquished while the handler is still attached; the handler is then
            // detached before the link is closed.
            requestSource(false);
            mTWUtil.removeHandler(TAG);
            if (null != mTWUtil) {
                mTWUtil.close();
            }
            mTWUtil = null;
        }
    }
    /**
     * Needs an open link. It sends five start-up commands whose replies arrive later through
     * mHandler, rebuilds the slots, loads the names for the current band, claims service 1 and the
     * source, and pushes the slot list to each view. Because the slots are rebuilt, earlier preset
     * data stays empty until command 1026 refills it.
     */
    public void initRadioData() {
        mTWUtil.write(266, 255, 0);
        mTWUtil.write(1030, 0);
        mTWUtil.write(1025, 255);
        mTWUtil.write(1028, 255);
        mTWUtil.write(515, 255);
        // Must come before loadName, which writes into these slots.
        initFreqPs();
        loadName();
        requestService(1);
        requestSource(true);

        for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
            entry.getValue().onRadioCollectList(mFreqPs);
        }
    }
    /**
     * Handles command 1030: arg1 picks the setting and arg2 carries its value. Cases 1, 2 and 5
     * copy the FM1 values into FM2, so an FM1 message that arrives after its FM2 counterpart
     * overwrites the FM2 value. After every arg1, including unknown ones, each view receives all
     * six limits.
     */
    private  void onRegionInfo(Message msg) {
        switch (msg.arg1) {
            case 0://region
                mRegion = msg.arg2;
                showRdsView(mRds);
                break;
            case 1://FM max freq
                mFM1Max = msg.arg2;
                mFM2Max = mFM1Max;
                break;
            case 2://FM min freq
                mFM1Min = msg.arg2;
                mFM2Min = mFM1Min;
                break;
            case 3://AM max freq
                mAMMax = msg.arg2;
                break;
            case 4://AM min freq
                mAMMin = msg.arg2;
                break;
            case 5://FM config
                mFM1Config = msg.arg2;
                mFM2Config = mFM1Config;
                if (mRegion != 6) {

                }
                for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                    entry.getValue().setRadioRegion(mFM1Min, mFM1Max, mFM1Config, mBand, mRegion);
                }
                break;
            case 6://AM config
                mAMConfig = msg.arg2;
                // The AM step is pushed as the region only while band 2 is active; otherwise it is
                // pushed when command 1025 switches to AM.
                if (mBand == 2) {
                    for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                        entry.getValue().setRadioRegion(mAMMin, mAMMax, mAMConfig, mBand, mRegion);
                    }
                }
                break;
            case 7://RDS on/off
                // Notifies the views only when the on/off state actually changes.
                if (mRds != (msg.arg2 != 0)) {
                    mRds = (msg.arg2 != 0);
                    showRdsView(mRds);
                }
                break;
            case 8://FM2 max freq
                mFM2Max = msg.arg2;
                break;
            case 9://FM2 min freq
                mFM2Min = msg.arg2;
                break;
            case 10://FM2 config
                mFM2Config = msg.arg2;
                // The FM2 range is pushed only while band 1 is active and the region is 5.
                if ((mBand == 1) && (mRegion == 5)) {
                    for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                        entry.getValue().setRadioRegion(mFM2Min, mFM2Max, mFM2Config, mBand, mRegion);
                    }
                }
                break;
            default:
                break;
        }
        for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
            entry.getValue().onAmFmMinMaxValue(mFM1Min, mFM1Max, mFM2Min, mFM2Max, mAMMin, mAMMax);
        }
    }

    /**
     * Handles command 1028. XOR with the stored flags isolates the bits that changed, so only
     * those callbacks fire. For example, stored 0x04 and a new value of 0x44 give a change of
     * 0x40, so only onRadioAF(true) fires.
     */
    private void onRdsDateChange(Message msg) {
        if (mRdsFlag != msg.arg1) {
            int change = (mRdsFlag ^ msg.arg1);
            mRdsFlag = msg.arg1;
            if ((change & 4) == 4) {
                for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                    entry.getValue().onRadioREG((mRdsFlag & 4) == 4);
                }
            }
            if ((change & 32) == 32) {
                for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                    entry.getValue().onRadioTA((mRdsFlag & 32) == 32);
                }
            }
            if ((change & 64) == 64) {
                for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                    entry.getValue().onRadioAF((mRdsFlag & 64) == 64);
                }
            }
            if ((change & 2) == 2) {
                for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                    entry.getValue().onRadioRdsTA((mRdsFlag & 2) == 2);
                }
            }
            if ((change & 128) == 128) {
                for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                    entry.getValue().onRadioRdsTP((mRdsFlag & 128) == 128);
                }
            }
        }
        // These run for every message, even when the flags are unchanged. arg2 packs two PTY
        // bytes: for example, 0x0305 reports save index 3 and current PTY 5. obj is passed on as
        // the PS text.
        for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
            entry.getValue().onRadioSavePtyIndex((msg.arg2 >> 8) & 0xff);
            entry.getValue().onRadioCurrentPty(msg.arg2 & 0xff);
            entry.getValue().onRadioPsMsg((String) msg.obj);
        }
    }

    /**
     * Handles command 1025: arg1 picks which value arg2 carries, following the case labels below.
     */
    protected void mCurrentRadioInfo(Message msg) {
        switch (msg.arg1) {
            case 0: //RADIO FLAG state
                if (mFlag != msg.arg2) {
                    int change = (mFlag ^ msg.arg2);
                    mFlag = msg.arg2;
                    if ((change & 4) == 4) {
                        for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                            entry.getValue().onChannelSetting(((mFlag & 4) == 4 ? 1 : 0));
                        }
                    }
                    if ((change & 8) == 8) {
                        for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                            entry.getValue().onLocDx((mFlag & 8) == 8 ? 1 : 0);
                        }
                    }
                    if ((change & 16) == 16) {
                        for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                            entry.getValue().onRadioST((mFlag & 16) == 16);
                        }
                    }
                    // Acts only when bit 128 goes from set to clear. It then selects slot 0 with a
                    // band that is forced to 0 unless AM is active or the region is 5: band 1 in
                    // region 3 sends 0, and band 1 in region 5 sends 1. After that, each view
                    // returns to screen 0.
                    if (((change & 128) == 128) && ((mFlag & 128) == 0)) {
                        int band = mBand;
                        if ((mBand != 2) && (mRegion != 5)) {
                            band = 0;
                        }
                        mTWUtil.write(1026, 0, band);
                        for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                            entry.getValue().showWorkSpaceScreen(0);
                        }
                    }
                }
                break;
            case 1: // BAND  FM1 FM2 AM
                {
                    mBand = msg.arg2;
                    for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                        entry.getValue().onBandValue(mBand);
                    }

                    // The slot index is dropped because the presets belong to the previous band,
                    // so the next prev or next call searches from the ends.
                    mCurrentSFreq = -1;
                    if (mBand == 2) {
                        for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                            entry.getValue().setRadioRegion(mAMMin, mAMMax, mAMConfig, mBand, mRegion);
                        }
                    } else if (mBand == 0) {
                        for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                            entry.getValue().setRadioRegion(mFM1Min, mFM1Max, mFM1Config, mBand, mRegion);
                        }
                    } else if (mBand == 1) {
                        for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                            entry.getValue().setRadioRegion(mFM2Min, mFM2Max, mFM2Config, mBand, mRegion);
                        }
                    }
                    // AM shows REG, TA and AF as off. Zeroing mRdsFlag makes the next 1028 message
                    // report any set bit as a change. On FM, the same 1028 command that
                    // initRadioData sends is repeated.
                    if (mBand == 2) {
                        mRdsFlag = 0;
                        for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                            entry.getValue().onRadioREG(false);
                            entry.getValue().onRadioTA(false);
                            entry.getValue().onRadioAF(false);
                        }
                    } else {
                        mTWUtil.write(1028, 255);
                    }
                }
                // Uses the cached mFreq, which keeps its earlier value until an arg1 2 message
                // arrives.
                for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                    entry.getValue().onRadioFreq(mFreq);
                }
                break;
            case 2: // FREQ
                mFreq = msg.arg2;
                for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet())  {
                    entry.getValue().onRadioFreq(mFreq);
                    entry.getValue().onRadioPsMsg((String)msg.obj);
                }
                break;
            case 3://SAVE SELECT PTY
                for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                    entry.getValue().onRadioCurrentPty(msg.arg2);
                }
                break;
            case 4: //SAVE CMD
                mCurrentSFreq = msg.arg2;
                for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                    entry.getValue().onRadioCurrentSaveFreq(mCurrentSFreq);
                }
                break;
            default:
                break;
        }
    }

    protected void showRdsView(boolean show) {
        for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
            entry.getValue().onRdsViewState(show);
        }

    }

    // msg.arg2 carries the steering-wheel key code
    protected void onSwcKeyReciver(Message msg) {
        // The first switch handles every key; the mService switch below runs afterwards,
        // independently of it.
        switch (msg.arg2) {
            case 33:
            case 76:
                setBand();
                break;
            // Keys 22 and 23 send the same commands as setNext and setPrev.
            case 22:
                mTWUtil.write(1025, 1, 0);
                break;
            case 23:
                mTWUtil.write(1025, 1, 1);
                break;
            // In PTY mode, leaves that mode and clears every user name before saveName runs, so
            // the saved file then holds only blank lines. It then sends the same command as setAs.
            case 84:
                if (mPty) {
                    mPty = false;
                    for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                        entry.getValue().onRadioPty(mPty);
                    }
                    for (int i = 0; i < mFreqPs.length; i++) {
                        mFreqPs[i].mXPs = null;
                        for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                            entry.getValue().onRadioCollectListItem(i);
                        }
                    }
                }
                saveName();
                mTWUtil.write(1025, 0, 0);
                break;
            // With arg1 equal to 1, keys 19 and 21 step through the presets; otherwise they send
            // the same command as keys 22 and 23.
            case 19:
                if (msg.arg1 == 1) {
                    next();
                } else {
                    mTWUtil.write(1025, 1, 0);
                }
                break;
            case 21:
                if (msg.arg1 == 1) {
                    prev();
                } else {
                    mTWUtil.write(1025, 1, 1);
                }
                break;
            // Keys 97 and 96 toggle AF and TA the same way setAF and setTA do, and are ignored on
            // AM.
            case 97:
                if (mBand != 2) {
                    //AF
                    mTWUtil.write(1028, 0, (mRdsFlag & 0x40) == 0x40 ? 0 : 1);
                }
                break;
            case 96:
                if (mBand != 2) {
                    //TA
                    mTWUtil.write(1028, 1, (mRdsFlag & 0x20) == 0x20 ? 0 : 1);
                }
                break;
            // Number keys map to preset positions 0 to 5 (for example, 51 maps to 2), but only
            // while mActivity is in the resume or pause state.
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
                if (mActivity == Constant.ACTIVITY_RUSEME || mActivity == Constant.ACTIVITY_PAUSE) {
                    for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                        entry.getValue().onRadioKeyNumRecive(msg.arg2 - 49);
                    }
                }
                break;
            default:
                break;
        }
        // These keys are handled only while mService is exactly 1, so 129 or any other value
        // ignores them.
        if (mService == 1) {
            switch (msg.arg2) {
                case 58:
                    prev();
                    break;
                case 59:
                    next();
                    break;
                case 60:
                    sendKeyCode(KeyEvent.KEYCODE_DPAD_LEFT);
                    break;
                case 61:
                    sendKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT);
                    break;
                case 63:
                    sendKeyCode(KeyEvent.KEYCODE_ENTER);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * The key is injected on a separate thread so the synchronous call does not block the handler
     * thread. Any failure is only printed.
     */
    private void sendKeyCode(final int keyCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // msg.what is the MCU command id
    public Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The whole dispatch is wrapped so that an exception from a malformed message is
            // logged rather than thrown. Returning true marks each message as handled.
            try {
                switch (msg.what) {
                    case 1025:
                        mCurrentRadioInfo(msg);
                        break;
                    case 1028:
                        onRdsDateChange(msg);
                        break;
                    case 1030:
                        onRegionInfo(msg);
                        break;
                    case 1029:
                        for(Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                            entry.getValue().onRdsMsg((String) msg.obj);
                        }
                        break;
                    case 515:
                        for(Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                            // The sign bit of arg1 carries the mute state.
                            entry.getValue().onMuteState((msg.arg1 & 0x80000000) == 0x80000000);
                        }
                        break;
                    case 266:
                        Log.d(TAG, "handleMessage: " + msg.arg1);
                        // The version is taken only from the first arg1 0 message. If obj is null,
                        // mMcuVersion stays null, so a later message can still set it.
                        if (msg.arg1 == 0 && mMcuVersion == null) {
                            mMcuVersion = (String) msg.obj;
                            if (null != mMcuVersion && mMcuVersion.length() > 0) {
                                try {
                                    // Takes characters 2 and 3 of the fourth dash-separated field
                                    // as hex, then keeps the high nibble: "3F" parses to 63, and
                                    // 63 >> 4 gives 3. A parse failure leaves mRadioVersion
                                    // unchanged.
                                    int radioType = Integer.parseInt(mMcuVersion.split("-")[3].substring(2, 4), 16);
                                    mRadioVersion = radioType >> 4 & 0xf;
                                } catch (Exception e) {}
                            }
                        }
                        break;
                    case 769:
                        onSourceChange(msg);
                        break;
                    case 513:
                        onSwcKeyReciver(msg);
                        break;
                    case 1026:
                        // While flag bit 0x80 is set, arg1 values 0, 6 and 12 switch the views to
                        // screens 0, 1 and 2.
                        if ((mFlag & 0x80) == 0x80) {
                            for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                                switch (msg.arg1) {
                                    case 0:
                                        entry.getValue().showWorkSpaceScreen(0);
                                        break;
                                    case 6:
                                        entry.getValue().showWorkSpaceScreen(1);
                                        break;
                                    case 0x0c:
                                        entry.getValue().showWorkSpaceScreen(2);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        // arg1 packs the slot index in its low byte and the PTY in the next byte:
                        // 0x0207 fills slot 7 with PTY 2. The mask keeps the index non-negative,
                        // and indexes of 18 or more are ignored.
                        int listIndex = msg.arg1 & 0xff;
                        int pty = (msg.arg1 >> 8) & 0xff;
                        if (listIndex < mFreqPs.length) {
                            mFreqPs[listIndex].mPty = pty;
                            mFreqPs[listIndex].mFreq = msg.arg2;
                            mFreqPs[listIndex].mPs = (String) msg.obj;
                            for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                                entry.getValue().onRadioCollectListItem(listIndex);
                            }
                        }
                        break;
                    case Constant.REQUEST_SERVICE:
                        // Stored so that the number-key handling can check the activity state.
                        mActivity = msg.arg1;
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: " + e.getMessage());
            }
            return true;
        }
    });

    /**
     * Always 18 slots, each starting empty.
     */
    private void initFreqPs() {
        mFreqPs = new FreqPs[18];
        for (int i = 0; i < mFreqPs.length; i++) {
            mFreqPs[i] = new FreqPs();
        }
    }

    /**
     * Sends REQUEST_SOURCE with 192 and the given mode: 1 requests the source and 129 relinquishes
     * it.
     */
    private void requestSource(int source) {
        mTWUtil.write(Constant.REQUEST_SOURCE, 192, source);
    }
    /**
     *  @param isFlag true 发起request false 发起relinquish
     */
    public void requestSource(boolean isFlag) {
        requestSource(isFlag ? 1 : 129);
    }
    /**
     * @param type 1 to request the service, 129 to relinquish it
     */
    public void requestService(int type) {
        // mService is stored before the write, so the band gates reflect the new value
        // immediately.
        mService = type;
        mTWUtil.write(Constant.REQUEST_SERVICE, type);
    }
    /**
     *
     *  @param isFlag true 发起request   false 发起relinquish
     */
    public void requestService(boolean isFlag) {
        requestService(isFlag ? 1 : 129);
    }
    /**
     * Searches backward from the slot before the current one, then wraps around from the top. With
     * a current slot of 5, it scans 4 down to 0 and then 17 down to 5. With -1, it scans 17 down
     * to 0. If every slot is empty, nothing is sent.
     */
    public void prev() {
        int index = -1;
        if (mPty) {
            return;
        }
        index = mCurrentSFreq - 1;
        if (index < -1) {
            index = -1;
        }
        int i = index;
        for (; i > -1; i--) {
            if (mFreqPs[i].mFreq != 0) {
                mTWUtil.write(1026, i, mBand);
                break;
            }
        }
        if (i == -1) {
            for (i = mFreqPs.length - 1; i > index; i--) {
                if (mFreqPs[i].mFreq != 0) {
                    mTWUtil.write(1026, i, mBand);
                    break;
                }
            }
        }
    }
    /**
     * Searches forward from the slot after the current one, then wraps around from 0. With a
     * current slot of 5, it scans 6 to 17 and then 0 to 5. With -1, it scans 0 to 17 once. If
     * every slot is empty, nothing is sent.
     */
    public void next() {
        int index = -1;
        if (mPty) {
            return;
        }
        index = mCurrentSFreq + 1;
        if (index > mFreqPs.length) {
            index = mFreqPs.length;
        }
        int i = index;
        for (; i < mFreqPs.length; i++) {
            if (mFreqPs[i].mFreq != 0) {
                mTWUtil.write(1026, i, mBand);
                break;
            }
        }
        if (i == mFreqPs.length) {
            for (i = 0; i < index; i++) {
                if (mFreqPs[i].mFreq != 0) {
                    mTWUtil.write(1026, i, mBand);
                    break;
                }
            }
        }
    }
    /**
     * Writes one line per slot to the file for the current band, so the band must be set before
     * the names are saved.
     */
    public void saveName() {
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter("/data/tw/radio_name_" + mBand));
            for (int i = 0; i < mFreqPs.length; i++) {
                String name = mFreqPs[i].mXPs;
                if (name != null) {
                    bw.write(name);
                }
                // The newline is written even for a null name, which keeps line i matched to slot
                // i for loadName.
                bw.write('\n');
            }
            bw.flush();
        } catch (Exception e) {
            (new File("/data/tw/radio_name_" + mBand)).delete();
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (Exception e) {
            }
        }
        try {
            // The permission mode is set after the file is closed; any failure is ignored.
            FileUtils.setPermissions("/data/tw/radio_name_" + mBand, 438, -1, -1);
        } catch (Exception e) {
        }
    }
    /**
     * Cycles through the bands: 0 goes to 1, 1 goes to 2, and 2 wraps to 0. When mRadioVersion is
     * 9, 1 wraps to 0 instead, so AM is never chosen. It is gated on the service the same way as
     * the other band methods.
     */
    public void setBand() {
        if((mService & 0x8f) == 1) {
            int band = mBand + 1;
            if (mRadioVersion == 9) {
                if (band > 1) {
                    band = 0;
                }
            } else if (band > 2) {
                band = 0;
            }
            mTWUtil.write(1025, 5, band);
        }
    }

    /**
     * Returns the live slot array, so views see every later update made by the 1026 handler.
     */
    public FreqPs[] getPsList() {
        return mFreqPs;
    }

    public String[] getPtyList() {
        return mPtyList;
    }

    public int getCurrentFreq() {
        return mFreq;
    }

    public int getCurrentBand() {
        return mBand;
    }

    public boolean getIsRDS() {
        return mRds;
    }

    public int getRegion() {
        return mRegion;
    }

    /**
     * Leaves PTY mode and refreshes every row, but unlike key 84 it keeps the user names. It then
     * sends the same command as key 84.
     */
    public void setAs() {
        if (mPty) {
            mPty = false;
            for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                entry.getValue().onRadioPty(mPty);
            }
            for (int i = 0; i < mFreqPs.length; i++) {
                for (Map.Entry<String, RadioModelView> entry : modelViewMap.entrySet()) {
                    entry.getValue().onRadioCollectListItem(i);
                }
            }
        }
        mTWUtil.write(1025, 0, 0);
    }

    public void setPrev() {
        mTWUtil.write(1025, 1, 1);
    }

    public void setNext() {
        mTWUtil.write(1025, 1, 0);
    }

    public void setStepNext() {
        mTWUtil.write(1025, 2, 0);
    }

    public void setStepPrev() {
        mTWUtil.write(1025, 2, 1);
    }

    /**
     * Uses the same backward search as prev, but ignores mPty and logs any exception, for example
     * when the slots are not yet built.
     */
    public void setPrevRadio() {
        try {
            int i;
            int index = -1;

            index = mCurrentSFreq - 1;
            if (index < -1) {
                index = -1;
            }
            i = index;
            for (; i > -1; i--) {
                if (mFreqPs[i].mFreq != 0) {
                    mTWUtil.write(1026, i, mBand);
                    break;
                }
            }
            if (i == -1) {
                for (i = mFreqPs.length - 1; i > index; i--) {
                    if (mFreqPs[i].mFreq != 0) {
                        mTWUtil.write(1026, i, mBand);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "setPrevRadio:" + e.getMessage());
        }
    }

    /**
     * Uses the same forward search as next, but ignores mPty and logs any exception.
     */
    public void setNextRadio() {
        try {
            int i;
            int index = -1;

            index = mCurrentSFreq + 1;
            if (index > mFreqPs.length) {
                index = mFreqPs.length;
            }
            i = index;
            for (; i < mFreqPs.length; i++) {
                if (mFreqPs[i].mFreq != 0) {
                    mTWUtil.write(1026, i, mBand);
                    break;
                }
            }
            if (i == mFreqPs.length) {
                for (i = 0; i < index; i++) {
                    if (mFreqPs[i].mFreq != 0) {
                        mTWUtil.write(1026, i, mBand);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "setNextRadio:" + e.getMessage());
        }
    }

    /**
     * Accepts only bands 0 to 2; anything else is dropped without a message.
     */
    public void setBand(int band) {
        if(((mService & 0x8f) == 1) && (band >= 0) && (band <= 2)) {
            mTWUtil.write(1025, 5, band);
        }
    }

    public void bandAM() {
        if((mService & 0x8f) == 1) {
            mTWUtil.write(1025, 5, 2);
        }
    }

    /**
     * Toggles between FM bands 0 and 1; from AM (2), the sum 3 wraps to 0.
     */
    public void bandFM() {
        if((mService & 0x8f) == 1) {
            int band = mBand + 1;
            if (band > 1) {
                band = 0;
            }
            mTWUtil.write(1025, 5, band);
        }
    }

    /**
     * Sends 0 when loc/dx bit 8 is set and 1 otherwise. The view updates only when the unit echoes
     * the new flags back through command 1025.
     */
    public void setLocDx() {
        mTWUtil.write(1025, 4, (mFlag & 8) == 8 ? 0 : 1);
    }

    /**
     * Toggles REG based on bit 4 of mRdsFlag; it is ignored on AM.
     */
    public void setREG() {
        if (mBand != 2) {
            mTWUtil.write(1028, 3, (mRdsFlag & 4) == 4 ? 0 : 1);
        }
    }

    public void setTA() {
        if (mBand != 2) {
            mTWUtil.write(1028, 1, (mRdsFlag & 0x20) == 0x20 ? 0 : 1);
        }
    }

    public void setAF() {
        if (mBand != 2) {
            mTWUtil.write(1028, 0, (mRdsFlag & 0x40) == 0x40 ? 0 : 1);
        }
    }

    /**
     * In PTY mode the position goes to the 1028 command; otherwise it selects that slot on the
     * current band.
     */
    public void setRadioListItem(boolean pty, int position) {
        if (pty) {
            mTWUtil.write(1028, 4, position);
        } else {
            mTWUtil.write(1026, position, mBand);
        }
    }

    public void setRadioListItemSave(int position) {
        mTWUtil.write(1025, 8, position);
    }

    public void setRadioFreq(int freq) {
        // 255 goes in the slot position, with the target frequency in place of the band.
        mTWUtil.write(1026, 255, freq);
    }

    public void setPty(boolean pty) {
        mPty = pty;
    }

    /**
     * Clears every name first, so a missing or unreadable file leaves all names null.
     */
    public void loadName() {
        BufferedReader br = null;
        for (int i = 0; i < mFreqPs.length; i++) {
            mFreqPs[i].mXPs = null;
        }
        try {
            br = new BufferedReader(new FileReader("/data/tw/radio_name_" + mBand));
            for (int i = 0; i < mFreqPs.length; i++) {
                // readLine returns null past the end of the file, so a short file leaves the
                // remaining slots without names.
                mFreqPs[i].mXPs = br.readLine();
            }
        } catch (Exception e) {
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
            }
        }
    }

    protected void onSourceChange(Message msg) {
        // Source 1 is what isRadioSource treats as the radio.
        mSource = msg.arg1;
    }

    public boolean isPresenterReady() {
        return null != mTWUtil;
    }

    public boolean isRadioSource() {
        return mSource == 1;
    }
    public void setSoundChannel(int channel) {
        mTWUtil.write(1025, 6, channel);
    }
    public void setMuteState() {
        // Uses the four-argument write form, with null as the last argument.
        mTWUtil.write(513, 2, 3, null);
    }
}
