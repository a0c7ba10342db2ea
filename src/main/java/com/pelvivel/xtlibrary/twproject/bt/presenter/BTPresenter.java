/*
 * Presenter between a BTView and the shared BTModel singleton, relaying calls in both directions.
 * Inbound, it implements BTModelView: once onResume has registered it under a key, each model
 * event goes to the attached view, or is dropped if no view is attached. Outbound, the UI calls
 * command methods that forward to the model when mModel is present and otherwise do nothing, while
 * the three int getters fall back to 0. Registration lasts until onPause or a destroy method
 * removes the same key.
 */
package com.pelvivel.xtlibrary.twproject.bt.presenter;

import android.content.Context;

import com.pelvivel.xtlibrary.twproject.bt.bean.TWContact;
import com.pelvivel.xtlibrary.twproject.bt.bean.TWDevice;
import com.pelvivel.xtlibrary.twproject.bt.model.BTModel;
import com.pelvivel.xtlibrary.twproject.bt.model.BTModelView;
import com.pelvivel.xtlibrary.twproject.bt.update.FindFileImpl;
import com.pelvivel.xtlibrary.twproject.bt.update.IFileModle;
import com.pelvivel.xtlibrary.twproject.bt.view.BTView;
import com.pelvivel.xtlibrary.twproject.interfaces.IBTCallBackInterface;
import com.pelvivel.xtlibrary.twproject.presenter.BasePresenter;

import java.util.ArrayList;

public class BTPresenter extends BasePresenter<BTView, BTModel> implements BTModelView{
    private static final String TAG = "BTPresenter";
    /**
     * Context handed to the model in onCreate; the first constructor keeps the caller's context as
     * given, the second keeps only its application context.
     */
    private Context mContext;

    /**
     * Public and set only by the two-argument constructor; it stays null when the one-argument
     * constructor is used.
     */
    public IBTCallBackInterface callBackInterface;

    /**
     * Initialises the model straight away through onCreate, using mModel, a field inherited from
     * BasePresenter.
     */
    public BTPresenter(Context context) {
        super(context);
        mContext = context;
        onCreate();
    }

    /**
     * Unlike the one-argument constructor, this does not call onCreate, so the model's onCreate is
     * not run through this presenter; it keeps the application context, which outlives any single
     * Activity.
     */
    public BTPresenter(Context context, IBTCallBackInterface iBTCallBackInterface) {
        super(context);
        mContext = context.getApplicationContext();
        callBackInterface = iBTCallBackInterface;
    }

    /**
     * Called only from the one-argument constructor.
     */
    private void onCreate() {
        mModel.onCreate(mContext);
    }
    /**
     * Model events reach this presenter, and through it the view, only between this call and a
     * removal with the same key.
     */
    public void onResume(String key) {
        BTModel.getInstance().addBtModelView(key, this);
    }

    /**
     * Uses BTModel.getInstance() directly, while the destroy methods use mModel; both paths end at
     * removeBtModeView with the key given.
     */
    public void onPause(String key) {
        BTModel.getInstance().removeBtModeView(key);
    }

    public void onFragmentDestroy(String key) {
        mModel.removeBtModeView(key);
    }

    /**
     * Unregisters first, so this key is already removed when the model's onDestroyActivity runs.
     */
    public void onActivityDestroy(String key) {
        mModel.removeBtModeView(key);
        mModel.onDestroyActivity();
    }

    /**
     * Same order as onActivityDestroy, but it ends with the model's service teardown.
     */
    public void onServiceDestroy(String key) {
        mModel.removeBtModeView(key);
        mModel.onServiceDestroy();
    }

    /**
     * Returns the shared singleton rather than a new model, so every BTPresenter works with one
     * BTModel and its registered views.
     */
    @Override
    public BTModel getModel() {
        return BTModel.getInstance();
    }

    /**
     * The event callbacks below share this pattern: get(), from BasePresenter, yields the attached
     * view, and when it is null the event is discarded, not queued. The view method's name does
     * not always match; here it is onVersionInfo.
     */
    @Override
    public void onBtVersionInfo(String version) {
        if (get() != null) {
            get().onVersionInfo(version);
        }
    }

    @Override
    public void onDeviceMacInfo(String macInfo) {
        if (get() != null) {
            get().onDeviceMacInfo(macInfo);
        }
    }

    @Override
    public void onBtNameInfo(String btNameInfo) {
        if (get() != null) {
            get().onBtNameInfo(btNameInfo);
        }
    }

    @Override
    public void onBtPinInfo(String btPinInfo) {
        if (get() != null) {
            get().onBtPinInfo(btPinInfo);
        }
    }

    @Override
    public void onBtUpgradeResult(final int result, final boolean iAuto) {
        if (get() != null) {
            get().onBtUpgradeResult(result,iAuto);
        }
    }

    @Override
    public void onAutoAnswerAndConnect(int autoAnswer, int autoConnect) {
        if (get() != null) {
            get().onAutoAnswerAndConnect(autoAnswer, autoConnect);
        }
    }

    @Override
    public void onSettingInfo(int autoSync, int deviceID) {
        if (get() != null) {
            get().onSettingInfo(autoSync,deviceID);
        }
    }

    @Override
    public void onKeyDown(int keyValue, boolean isPress) {
        if (get() != null) {
            get().onKeyDown(keyValue,isPress);
        }
    }

    /**
     * The value goes through unchanged; the parameter is named seconds here and totalTime in the
     * interface.
     */
    @Override
    public void onCallTime(int seconds) {
        if (get() != null) {
            get().onCallTime(seconds);
        }
    }

    @Override
    public void onPairResult(final boolean result) {
        if (get() != null) {
            get().onPairResult(result);
        }
    }

    @Override
    public void onPhoneBookData(final String phoneName, final String phoneNumber) {
        if (get() != null) {
            get().onPhoneBookData(phoneName, phoneNumber);
        }
    }

    @Override
    public void onSIMData(String phoneName, String phoneNumber) {
        if(get() != null){
            get().onSIMData(phoneName, phoneNumber);
        }
    }

    @Override
    public void clearPhoneBookData() {
        if (get() != null) {
            get().clearPhoneBookData();
        }
    }
    @Override
    public void clearSimData() {
        if (get() != null) {
            get().clearSimData();
        }
    }

    @Override
    public void onContactDownLoadState(int state) {
        if(get() != null){
            get().onContactDownLoadState(state);
        }
    }

    /**
     * Passes the list reference straight to the view; no copy is made here.
     */
    @Override
    public void onBtContactData(ArrayList<TWContact> twContactList) {
        if (get() != null) {
            get().onBtContactData(twContactList);
        }
    }

    @Override
    public void onBtContactReturnStart() {
        if (get() != null){
            get().onBtContactReturnStart();
        }
    }

    /**
     * The parameter is named totalNumber here and count in the interface; it is forwarded as is.
     */
    @Override
    public void onBtContactReturnEnd(int totalNumber) {
        if (get() != null){
            get().onBtContactReturnEnd(totalNumber);
        }
    }

    @Override
    public void onFavoriteContactData(ArrayList<TWContact> twContactList) {
        if (get() != null) {
            get().onFavoriteContactData(twContactList);
        }
    }

    @Override
    public void onCheckFavoriteStateCompleted() {
        if (get() != null){
            get().onCheckFavoriteStateCompleted();
        }
    }

    @Override
    public void onClearCallRecord() {
        if (get() != null) {
            get().onClearCallRecord();
        }
    }

    @Override
    public void onInCallRecord(String inName, String inNumber) {
        if (get() != null) {
            get().onInCallRecord(inName,inNumber);
        }
    }

    @Override
    public void onOutCallRecord(String outName, String outNumber) {
        if (get() != null) {
            get().onOutCallRecord(outName,outNumber);
        }
    }

    @Override
    public void onMissCallRecord(String missName, String missNumber) {
        if (get() != null) {
            get().onMissCallRecord(missName,missNumber);
        }
    }

    @Override
    public void onCallStateInfo(int callState, String callName, String callNumber) {
        if (get() != null) {
            get().onCallStateInfo(callState,callName,callNumber);
        }
    }

    @Override
    public void onCallStateInfo2(int callState, String callName, String callNumber) {
        if (get() != null) {
            get().onCallStateInfo2(callState,callName,callNumber);
        }
    }

    @Override
    public void onDeviceHFP(int connectState) {
        if (get() != null) {
            get().onDeviceHFP(connectState);
        }
    }

    @Override
    public void onDeviceHFPInfo(int connectState) {
        if (get() != null) {
            get().onDeviceHFPInfo(connectState);
        }
    }

    @Override
    public void onPairInfo(int connectState, String connectName, String connectMac) {
        if (get() != null) {
            get().onPairInfo(connectState,connectName,connectMac);
        }
    }

    @Override
    public void onDeviceSearch(int searchState, String searchName, String searchMac) {
        if (get() != null) {
            get().onDeviceSearch(searchState,searchName,searchMac);
        }
    }

    /**
     * Maps to the view's handlerID3Info, a differently named method, keeping the ID3 text and name
     * in the same order.
     */
    @Override
    public void onID3Info(String id3Info,String name) {
        if (get() != null) {
            get().handlerID3Info(id3Info,name);
        }
    }

    /**
     * Forwards to the view's btMusicPlayState.
     */
    @Override
    public void onBtMusicPlayState(boolean isPlay) {
        if (get() != null) {
            get().btMusicPlayState(isPlay);
        }
    }

    /**
     * Though declared as a model callback, this forwards the key event to the view's
     * controlBtMusic, not to the model.
     */
    @Override
    public void controlMusic(int keyEvent) {
        if (get() != null) {
            get().controlBtMusic(keyEvent);
        }
    }

    @Override
    public void onSourceChange(int source) {
        if (get() != null) {
            get().onSourceChange(source);
        }
    }

    @Override
    public void onRingState(int ringState) {
        if (get() != null) {
            get().onRingState(ringState);
        }
    }

    @Override
    public void onVoiceSwitch(int voiceState) {
        if (get() != null) {
            get().onVoiceSwitch(voiceState);
        }
    }

    @Override
    public void notifyPhoneInfo(int signal,int power) {
        if (get() != null) {
            get().notifyPhoneInfo(signal,power);
        }
    }


    /**
     * From here on, most methods run from the UI to the model: each checks mModel and does nothing
     * when it is null, so a call made while there is no model is lost without an error.
     */
    public void getDeviceInfo(){
        if (mModel != null){
            mModel.getDeviceInfo();
        }
    }

    public void getBtVersion(){
        if (mModel != null){
            mModel.getBtVersion();
        }
    }

    public void updatePSKey(){
        if (mModel != null){
            mModel.updatePSKey();
        }
    }

    public void enterTestMode(){
        if (mModel != null){
            mModel.enterTestMode();
        }
    }

    public void setDeviceName(String deviceName){
        if (mModel != null){
            mModel.setDeviceName(deviceName);
        }
    }

    public void setDevicePin(String pin){
        if (mModel != null){
            mModel.setDevicePin(pin);
        }
    }

    public void getPairList(){
        if (mModel != null){
            mModel.getPairList();
        }
    }

    public void cancelSearchDevice(){
        if (mModel != null){
            mModel.cancelSearchDevice();
        }
    }

    public void startSearchDevice(){
        if (mModel != null){
            mModel.startSearchDevice();
        }
    }

    public void disconnectDevice(){
        if (mModel != null){
            mModel.disconnectDevice();
        }
    }

    public void connectToDevice(String macInfo){
        if (mModel != null){
            mModel.connectToDevice(macInfo);
        }
    }

    /**
     * Identifies the device by an index, unlike connectToDevice, which takes a MAC string.
     */
    public void pairDevice(int position){
        if (mModel != null){
            mModel.pairDevice(position);
        }
    }

    public void prevMusic(){
        if (mModel != null){
            mModel.prevMusic();
        }
    }

    public void nextMusic(){
        if (mModel != null){
            mModel.nextMusic();
        }
    }

    public void playPauseMusic(){
        if (mModel != null){
            mModel.playPauseMusic();
        }
    }

    /**
     * No-argument form; the boolean overload further down forwards its flag to the model's
     * matching overload.
     */
    public void requestSource(){
        if (mModel != null){
            mModel.requestSource();
        }
    }

    public void getConnectState(){
        if (mModel != null){
            mModel.getConnectState();
        }
    }

    public void saveContact(ArrayList<TWContact> twContactList){
        if (mModel != null){
            mModel.saveContact(twContactList);
        }
    }

    public void updateContact(TWContact twContact){
        if (mModel != null){
            mModel.updateContact(twContact);
        }
    }

    public void getContact(){
        if (mModel != null){
            mModel.getContact();
        }
    }

    public void getCollectContact(){
        if (mModel != null){
            mModel.getCollectContact();
        }
    }

    public void saveCollectContact(ArrayList<TWContact> twContactList){
        if (mModel != null){
            mModel.saveCollectContact(twContactList);
        }
    }

    public void cancelDownloadContact(){
        if (mModel != null){
            mModel.cancelDownloadContact();
        }
    }

    public void deleteContact(){
        if (mModel != null){
            mModel.deleteContact();
        }
    }

    public void getCallRecord(){
        if (mModel != null){
            mModel.getCallRecord();
        }
    }

    public void deleteCallRecord(){
        if (mModel != null){
            mModel.deleteCallRecord();
        }
    }

    public void callOut(String callNumber){
        if (mModel != null){
            mModel.callOut(callNumber);
        }
    }

    /**
     * Takes a single char, not a String, and hands it to the model as is.
     */
    public void callShortNumber(char number){
        if (mModel != null){
            mModel.callShortNumber(number);
        }
    }

    public void recall(){
        if (mModel != null){
            mModel.recall();
        }
    }

    public void reject(){
        if (mModel != null){
            mModel.reject();
        }
    }

    public void hungUp(){
        if (mModel != null){
            mModel.hungUp();
        }
    }

    public void switchVoice(){
        if (mModel != null){
            mModel.switchVoice();
        }
    }

    public void muteVoice(){
        if (mModel != null){
            mModel.muteVoice();
        }
    }

    public void answer(){
        if (mModel != null){
            mModel.answer();
        }
    }

    public void answer2OrSwitchCall(){
        if (mModel != null){
            mModel.answer2OrSwitchCall();
        }
    }

    public void requestSource(boolean isRequest){
        if (mModel != null){
            mModel.requestSource(isRequest);
        }
    }

    public void hungUp2(){
        if (mModel != null){
            mModel.hungUp2();
        }
    }

    public void showBTUI(){
        if (mModel != null){
            mModel.showBTUI();
        }
    }

    public void musicPlayPause(){
        if (mModel != null){
            mModel.musicPlayPause();
        }
    }

    public void musicPlayStart(){
        if (mModel != null){
            mModel.musicPlayStart();
        }
    }

    public void voiceSwitch(int switchState){
        if (mModel != null){
            mModel.voiceSwitch(switchState);
        }
    }

    public void deletePairDevice(ArrayList<TWDevice> twDeviceList){
        if (mModel != null){
            mModel.deletePairDevice(twDeviceList);
        }
    }

    public void connectDeviceSPP1(String macInfo){
        if (mModel != null){
            mModel.connectDeviceSPP1(macInfo);
        }
    }

    public void connectDeviceSPP2(String macInfo){
        if (mModel != null){
            mModel.connectDeviceSPP2(macInfo);
        }
    }

    public void downLoadContactFromPhone(){
        if (mModel != null){
            mModel.downLoadContactFromPhone();
        }
    }

    public void downLoadContactFromSim(){
        if (mModel != null){
            mModel.downLoadContactFromSim();
        }
    }

    /**
     * The public name differs from the model method it calls, wakeUpVoice; dismissVoiceAssist
     * below likewise maps to dismissVoice.
     */
    public void wakeUpVoiceAssist(){
        if (mModel != null){
            mModel.wakeUpVoice();
        }
    }

    public void dismissVoiceAssist(){
        if (mModel != null){
            mModel.dismissVoice();
        }
    }

    public void querySource(){
        if (mModel != null){
            mModel.querySource();
        }
    }

    public void requestService(boolean isRequest){
        if (mModel != null){
            mModel.requestService(isRequest);
        }
    }

    /**
     * Returns 0 when mModel is null, the same value a real 0 state from the model would give. For
     * example, with no model, getCallState() yields 0 exactly as it would if the model reported
     * state 0, so callers cannot tell the two apart.
     */
    public int getCallState(){
        if (mModel != null){
           return mModel.getCallState();
        }
        return 0;
    }

    /**
     * Same 0 fallback as getCallState.
     */
    public int getConnectedState(){
        if (mModel != null){
            return mModel.getConnectedState();
        }
        return 0;
    }

    /**
     * Finds the upgrade file through a new FindFileImpl, without going through the model. The
     * listener's result goes to the view's onBTUpgradeFileLoad with the path first and the
     * completion flag second, the reverse of the listener's own argument order.
     */
    public void loadBTUpgradeFile(){
        FindFileImpl findFile = new FindFileImpl();
        findFile.loadFile(new IFileModle.OnFileLoadListener() {
            @Override
            public void onComplete(boolean isComplete,String upgradeFilePath) {
                get().onBTUpgradeFileLoad(upgradeFilePath,isComplete);
            }
        });
    }

    /**
     * Takes a path such as the one loadBTUpgradeFile reports to the view; the two steps are
     * separate calls, so the view passes that path back here.
     */
    public void startUpgrade(String upgradeFilePath){
        if (mModel != null){
            mModel.startUpgrade(upgradeFilePath);
        }
    }


    /**
     * Same 0 fallback as getCallState, so a device ID of 0 may also mean there is no model.
     */
    public int getDeviceID(){
        if (mModel != null){
            return mModel.getDeviceID();
        }
        return 0;
    }

    @Override
    public void onMuteState(boolean muteState) {
        if (get() != null) {
            get().onMuteState(muteState);
        }
    }

    /**
     * Forwarded like the other events, only when a view is attached.
     */
    @Override
    public void onPairState(int pairState) {
        if (get() != null) {
            get().onPairState(pairState);
        }
    }

    /**
     * Takes no argument, so it cannot request a specific mute value; mute state reaches the view
     * through onMuteState.
     */
    public void setMuteState(){
        if (mModel != null){
            mModel.setMuteState();
        }
    }

    /**
     * The gain is passed through with no range check here; setSpkGain below behaves the same way.
     */
    public void setMicGain(int micGain){
        if (mModel != null){
            mModel.setMicGain(micGain);
        }
    }

    public void setSpkGain(int spkGain){
        if (mModel != null){
            mModel.setSpkGain(spkGain);
        }
    }




}
