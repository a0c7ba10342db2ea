/*
 * Connects a radio UI to RadioModel. UI commands go to the model held in mModel, and the model
 * reports state back through the RadioModelView methods, which are forwarded to the RadioView held
 * weakly by BasePresenter. The lifecycle methods register this presenter with the model under a
 * tag chosen by the caller, and remove it again later. Every command and query checks mModel for
 * null first; on null, commands do nothing and queries return -1, null or false.
 */
package com.pelvivel.xtlibrary.twproject.radio.presenter;

import android.content.Context;

import com.pelvivel.xtlibrary.twproject.interfaces.IRadioCallBackInterface;
import com.pelvivel.xtlibrary.twproject.presenter.BasePresenter;
import com.pelvivel.xtlibrary.twproject.radio.bean.FreqPs;
import com.pelvivel.xtlibrary.twproject.radio.model.RadioModel;
import com.pelvivel.xtlibrary.twproject.radio.model.RadioModelView;
import com.pelvivel.xtlibrary.twproject.radio.view.RadioView;

public class RadioPresenter extends BasePresenter<RadioView,RadioModel> implements RadioModelView {
    private static final String TAG = "RadioPresenter";

    /**
     * This field shadows BasePresenter.mContext, and code in this class, onCreate included, reads
     * this field rather than the base one.
     */
    private Context mContext;
    /**
     * Only the two-argument constructor sets this, so it stays null when the one-argument
     * constructor is used.
     */
    public IRadioCallBackInterface callBackInterface;

    public RadioPresenter(Context context) {
        super(context);
        mContext = context;
    }

    //自定义回调
    public RadioPresenter(Context context,IRadioCallBackInterface callBackInterface) {
        super(context);
        // This field gets the application context while the base class keeps the context that was
        // passed in, so after this constructor the two mContext fields differ.
        mContext = context.getApplicationContext();
        this.callBackInterface = callBackInterface;
    }

    /**
     * Because this method is private, the model's onCreate runs only through onActivityCreate, and
     * it receives this class's own mContext.
     */
    private void onCreate(){
        mModel.onCreate(mContext);
    }

    /**
     * Runs the model's onCreate before registering this presenter under tag; onResume repeats only
     * the registration step.
     */
    public void onActivityCreate(String tag){
        onCreate();
        RadioModel.getInstance().addRadioModelView(tag,this);
    }

    public void onResume(String tag){
        RadioModel.getInstance().addRadioModelView(tag,this);
    }

    /**
     * Unregisters by tag through RadioModel.getInstance(), whereas the destroy methods below
     * unregister through mModel, the instance getModel() returned at construction.
     */
    public void onPause(String tag){
        RadioModel.getInstance().removeRadioModeView(tag);
    }

    public void onFragmentDestroy(String tag){
        mModel.removeRadioModeView(tag);
    }

    /**
     * Each destroy variant removes this presenter's tag first and then calls the matching model
     * teardown; onFragmentDestroy does only the removal.
     */
    public void onActivityDestroy(String tag){
        mModel.removeRadioModeView(tag);
        mModel.onDestroyActivity();
    }

    public void onServiceDestroy(String tag){
        mModel.removeRadioModeView(tag);
        mModel.onServiceDestroy();
    }

    public void initRadioData() {
        if (mModel != null) {
            mModel.initRadioData();
        }
    }

    /**
     * BasePresenter's constructor calls this before this class's constructor body runs, so it must
     * not read mContext or callBackInterface. Its result becomes mModel.
     */
    @Override
    public RadioModel getModel() {
        return RadioModel.getInstance();
    }


    /**
     * This method, like every RadioModelView method below, forwards to the attached RadioView. It
     * drops the update when get() returns null, which happens before add(), after delete(), or
     * once the view has been garbage collected.
     */
    @Override
    public void onLocDx(int locDx) {
        if (get() != null) {
            get().onLocDx(locDx);
        }
    }

    @Override
    public void onRadioFreq(int freq) {
        if (get() != null) {
            get().onRadioFreq(freq);
        }
    }

    @Override
    public void onRadioRdsTA(boolean ta) {
        if (get() != null) {
            get().onRadioRdsTA(ta);
        }
    }

    @Override
    public void onRadioRdsTP(boolean tp) {
        if (get() != null) {
            get().onRadioRdsTP(tp);
        }
    }

    @Override
    public void onBandValue(int band) {
        if (get() != null) {
            get().onBandValue(band);
        }
    }

    @Override
    public void onRadioREG(boolean reg) {
        if (get() != null) {
            get().onRadioREG(reg);
        }
    }

    @Override
    public void onRadioTA(boolean ta) {
        if (get() != null) {
            get().onRadioTA(ta);
        }
    }

    @Override
    public void onRadioAF(boolean af) {
        if (get() != null) {
            get().onRadioAF(af);
        }
    }

    @Override
    public void onRadioST(boolean st) {
        if (get() != null) {
            get().onRadioST(st);
        }
    }

    /**
     * The array reference is passed through unchanged, with no copy made here.
     */
    @Override
    public void onRadioCollectList(FreqPs[] list) {
        if (get() != null) {
            get().onRadioCollectList(list);
        }
    }

    @Override
    public void onRdsMsg(String msg) {
        if (get() != null) {
            get().onRdsMsg(msg);
        }
    }

    @Override
    public void onRdsViewState(boolean mRDS) {
        if (get() != null) {
            get().onRdsViewState(mRDS);
        }
    }

    @Override
    public void showWorkSpaceScreen(int num) {
        if (get() != null) {
            get().showWorkSpaceScreen(num);
        }
    }

    @Override
    public void setRadioRegion(int freqMin, int freqMax, int freqConfig, int band, int region) {
        if (get() != null) {
            get().setRadioRegion(freqMin,freqMax,freqConfig,band,region);
        }
    }

    @Override
    public void onRadioPsMsg(String msg) {
        if (get() != null) {
            get().onRadioPsMsg(msg);
        }
    }

    @Override
    public void onRadioCurrentPty(int current) {
        if (get() != null) {
            get().onRadioCurrentPty(current);
        }
    }

    @Override
    public void onRadioCurrentSaveFreq(int current) {
        if (get() != null) {
            get().onRadioCurrentSaveFreq(current);
        }
    }

    @Override
    public void onRadioCollectListItem(int index) {
        if (get() != null) {
            get().onRadioCollectListItem(index);
        }
    }

    @Override
    public void onRadioKeyNumRecive(int key) {
        if (get() != null) {
            get().onRadioKeyNumRecive(key);
        }
    }

    @Override
    public void onRadioPty(boolean isShow) {
        if (get() != null) {
            get().onRadioPty(isShow);
        }
    }

    @Override
    public void onRadioSavePtyIndex(int current) {
        if (get() != null) {
            get().onRadioSavePtyIndex(current);
        }
    }

    @Override
    public void onChannelSetting(int source){
        if (get() != null) {
            get().onChannelSetting(source);
        }
    }

    /**
     * Commands from here on follow one pattern: they call the model when mModel is non-null and
     * otherwise do nothing, with no error.
     */
    public void prev(){
        if (mModel != null) {
            mModel.prev();
        }
    }

    public void next(){
        if (mModel != null) {
            mModel.next();
        }
    }

    public void saveName(){
        if (mModel != null) {
            mModel.saveName();
        }
    }

    public void setBand(){
        if (mModel != null) {
            mModel.setBand();
        }
    }

    public void requestSource(boolean isRequest){
        if (mModel != null) {
            mModel.requestSource(isRequest);
        }
    }

    /**
     * This method is overloaded with requestService(int), and the boolean form and the index form
     * call different model overloads.
     */
    public void requestService(boolean isRequest){
        if (mModel != null) {
            mModel.requestService(isRequest);
        }
    }

    public void requestService(int index){
        if (mModel != null) {
            mModel.requestService(index);
        }
    }

    /**
     * Queries return a sentinel when mModel is null: null for the lists here, -1 for frequency,
     * band and region, and false for the boolean checks.
     */
    public FreqPs[] getPsList(){
        if (mModel != null) {
            return mModel.getPsList();
        }
        return null;
    }

    public String[] getPtyList(){
        if (mModel != null) {
            return mModel.getPtyList();
        }
        return null;
    }

    public int getCurrentFreq(){
        if (mModel != null) {
            return mModel.getCurrentFreq();
        }
        return -1;
    }

    public int getCurrentBand(){
        if (mModel != null) {
            return mModel.getCurrentBand();
        }
        return -1;
    }

    public boolean getIsRDS(){
        if (mModel != null) {
            return mModel.getIsRDS();
        }
        return false;
    }

    public int getRegion(){
        if (mModel != null) {
            return mModel.getRegion();
        }
        return -1;
    }

    public void setAs(){
        if (mModel != null) {
            mModel.setAs();
        }
    }

    /**
     * Calls the model's setPrevRadio, unlike setPrev below, which calls the model's setPrev.
     */
    public void setPrevPiece(){
        if (mModel != null) {
            mModel.setPrevRadio();
        }
    }

    public void setNextPiece(){
        if (mModel != null) {
            mModel.setNextRadio();
        }
    }

    public void setPrev(){
        if (mModel != null) {
            mModel.setPrev();
        }
    }

    public void setNext(){
        if (mModel != null) {
            mModel.setNext();
        }
    }

    public void setStepNext(){
        if (mModel != null) {
            mModel.setStepNext();
        }
    }

    public void setStepPrev(){
        if (mModel != null) {
            mModel.setStepPrev();
        }
    }

    /**
     * Overloads the no-argument setBand above, and passes an explicit band value to the model.
     */
    public void setBand(int band){
        if (mModel != null) {
            mModel.setBand(band);
        }
    }

    public void bandAM(){
        if (mModel != null) {
            mModel.bandAM();
        }
    }

    public void bandFM(){
        if (mModel != null) {
            mModel.bandFM();
        }
    }

    public void setLocDx(){
        if (mModel != null) {
            mModel.setLocDx();
        }
    }

    public void setREG(){
        if (mModel != null) {
            mModel.setREG();
        }
    }

    public void setTA(){
        if (mModel != null) {
            mModel.setTA();
        }
    }

    public void setAF(){
        if (mModel != null) {
            mModel.setAF();
        }
    }

    /**
     * Passes isPty and index to the model unchanged; no range check on index happens here.
     */
    public void setRadioListItem(boolean isPty,int index){
        if (mModel != null) {
            mModel.setRadioListItem(isPty,index);
        }
    }

    public void setRadioListItemSave(int index){
        if (mModel != null) {
            mModel.setRadioListItemSave(index);
        }
    }

    public void setRadioFreq(int freq){
        if (mModel != null) {
            mModel.setRadioFreq(freq);
        }
    }

    public void setPty(boolean ptyValue){
        if (mModel != null) {
            mModel.setPty(ptyValue);
        }
    }

    public void loadName(){
        if (mModel != null) {
            mModel.loadName();
        }
    }

    /**
     * Returns false both when mModel is null and when the model reports not ready, so a caller
     * cannot tell the two cases apart.
     */
    public boolean isPresenterReady() {
        if (mModel != null) {
            return mModel.isPresenterReady();
        }
        return false;
    }

    public boolean isRadioSource() {
        if (mModel != null) {
            return mModel.isRadioSource();
        }
        return false;
    }

    public void setSoundChannel(int soundChannel){
        if (mModel != null) {
            mModel.setSoundChannel(soundChannel);
        }
    }

    @Override
    public void onMuteState(boolean isMute) {
        if (get() != null) {
            get().onMuteState(isMute);
        }
    }

    /**
     * The six limits are forwarded in fm1, fm2, am order, each as the minimum followed by the
     * maximum.
     */
    @Override
    public void onAmFmMinMaxValue(int fm1Min, int fm1Max, int fm2Min, int fm2Max, int amMin, int amMax) {
        if (get() != null) {
            get().onAmFmMinMaxValue(fm1Min, fm1Max, fm2Min, fm2Max, amMin, amMax);
        }
    }

    /**
     * Takes no argument, so the model alone decides the new mute state.
     */
    public void setMuteState() {
        if (mModel != null) {
            mModel.setMuteState();
        }
    }
}
