/*
 * Drives BTPresenter as a user would. Presenter calls should write records to the module, read
 * back from TWUtil.WRITTEN. Messages handed in through TWUtil.deliver should reach a recording
 * BTView proxy, CommonData, broadcasts and the centre service's reported list. setUp registers a
 * TWCommandService for binding, empties BTModel's views and resets the shared CommonData fields
 * the tests read. It then resumes a presenter with the recording view and drops the records its
 * startup wrote. tearDown pauses the presenter, undoes async task overrides and deletes the
 * upgrade files.
 */
package com.pelvivel.xtlibrary.twproject.bt.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.tw.john.TWUtil;

import com.pelvivel.xtlibrary.twproject.XTManage;
import com.pelvivel.xtlibrary.twproject.bt.bean.TWContact;
import com.pelvivel.xtlibrary.twproject.bt.bean.TWDevice;
import com.pelvivel.xtlibrary.twproject.bt.broadcast.BroadcastManager;
import com.pelvivel.xtlibrary.twproject.bt.btUtils.CommonData;
import com.pelvivel.xtlibrary.twproject.bt.model.BTModel;
import com.pelvivel.xtlibrary.twproject.bt.view.BTView;
import com.pelvivel.xtlibrary.twproject.interfaces.IBTCallBackInterface;
import com.tw.service.xt.TWCommandService;
import com.tw.service.xt.aidl.IBTCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The Bluetooth jobs through BTPresenter, with the module's messages handed in through TWUtil. */
@RunWith(RobolectricTestRunner.class)
public class BTPresenterTest {

    /**
     * Where loadBTUpgradeFile is expected to copy a found upgrade file. Its folder exists only
     * once the upgrade test makes it.
     */
    private static final String UPDATE = "/storage/emulated/0/iNand/BTXUPDATE.bin";
    /**
     * Everything the upgrade test may create, children before parents so each folder is empty when
     * its delete runs. Deleting a path that does not exist just returns false.
     */
    private static final String[] MADE = {"/storage/usb1/BTXUPDATE.bin", UPDATE,
            "/storage/emulated/0/iNand", "/storage/emulated/0", "/storage/emulated",
            "/storage/usb1", "/storage"};

    private final Application app = RuntimeEnvironment.getApplication();
    private final CommonData data = CommonData.getInstance();
    /** Every call a view or interface got, as "name[args]", and the arguments of the last one. */
    private final List<String> seen = new ArrayList<>();
    /**
     * Keyed by method name, so a later call replaces earlier arguments, and a no-argument call
     * stores null.
     */
    private final Map<String, Object[]> last = new HashMap<>();
    private final BTView view = record(BTView.class);
    private BTPresenter presenter;

    @Before
    public void setUp() {
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.tw.service.xt", TWCommandService.class.getName()),
                new TWCommandService());
        // BTModel is shared too, so its views are removed before this test's presenter is built.
        BTModel.getInstance().removeAllBtModeView();
        data.mCurrentHFP = 0;
        data.mCallState = 0;
        data.mSource = 0;
        data.playState = false;
        data.multiCall = false;
        data.usbDatabase = false;
        data.mCurrentMac = null;
        data.contactReturnCompleted = false;
        data.collectReturnCompleted = false;
        presenter = new BTPresenter(app);
        presenter.add(view);
        presenter.onResume("bt");
        idle();
        // Startup writes records; clearing them lets each test's first written() hold only its own
        // commands.
        TWUtil.WRITTEN.clear();
    }

    @After
    public void tearDown() {
        presenter.onPause("bt");
        // Undoes the inline executor that the database test installs, so later tests get
        // Robolectric's default.
        ShadowPausedAsyncTask.reset();
        for (String path : MADE) {
            new File(path).delete();
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T record(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    // Object methods such as toString, hashCode and equals go to the seen list
                    // itself, so printing or hashing the proxy adds no entry.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(seen, args);
                    }
                    // For example, onCallTime(1) is stored as "onCallTime[1]", while
                    // clearPhoneBookData with no arguments stays plain.
                    seen.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    last.put(method.getName(), args);
                    return null;
                });
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands in a module message whose payload carries a number and a name. */
    private static void deliver(int what, int arg1, String number, String name) {
        // The TWObject carries the number and name in its last two fields, and arg2 is always 0.
        // Idling lets the presenter's handlers run before the test asserts.
        TWUtil.deliver(what, arg1, 0, new TWUtil.TWObject(null, null, number, name));
        idle();
    }

    /** The commands written to the module since the last call. */
    private static List<String> written() {
        List<String> list = new ArrayList<>(TWUtil.WRITTEN);
        TWUtil.WRITTEN.clear();
        return list;
    }

    /** The centre service XTManage is bound to (the one set in setUp if this run bound first). */
    private static TWCommandService centre() {
        // The cast holds because every bind in this class is answered with a TWCommandService.
        return (TWCommandService) XTManage.getInstant().mITWService;
    }

    private Intent lastBroadcast(String action) {
        // Keeps overwriting found, so the latest matching broadcast wins; the result is null if
        // none was sent.
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    /** The contacts' numbers, a favourite's marked with '*'. */
    private static List<String> numbers(List<TWContact> contacts) {
        List<String> list = new ArrayList<>();
        for (TWContact contact : contacts) {
            list.add(contact.getContactNumber() + (contact.isFavorite() ? "*" : ""));
        }
        return list;
    }

    @Test
    public void phoneCommandsReachTheModule() {
        presenter.callOut("10086");
        presenter.answer();
        presenter.reject();
        presenter.hungUp();
        presenter.recall();
        presenter.switchVoice();
        presenter.voiceSwitch(1);
        presenter.muteVoice();
        assertEquals(Arrays.asList("10,3,10086", "10,1", "10,1", "10,2", "10,0", "10,1", "12",
                "770,1", "25"), written());

        // Message 59 with state 1 fills the second-call info: the view gets the state, name and
        // number, and the ACTION_CALL2_INFO broadcast carries the name.
        deliver(59, 1, "10010", "Ann");
        assertEquals("onCallStateInfo2[1, Ann, 10010]", seen.get(seen.size() - 1));
        assertEquals("Ann", lastBroadcast(BroadcastManager.ACTION_CALL2_INFO).getStringExtra("callName"));
        // The two-call screen does its own hang-up; the record names the second caller.
        data.multiCall = true;
        presenter.answer2OrSwitchCall();
        presenter.hungUp();
        presenter.hungUp2();
        presenter.hungUp2();
        // Four calls give five records, and both 63499 records carry the second caller taken from
        // the 59 message.
        assertEquals(Arrays.asList("63499,3,10010,Ann", "58,1", "58,0", "63499,1,10010,Ann", "58,0"),
                written());
        // State 0 drops the second caller: the view gets nulls although the message still carries
        // 10010 and Ann.
        deliver(59, 0, "10010", "Ann");
        assertEquals("onCallStateInfo2[0, null, null]", seen.get(seen.size() - 1));
    }

    @Test
    public void callStateAndTimerReachViewsBroadcastAndCentre() {
        TWCommandService centre = centre();
        centre.reported.clear();
        // One state-2 message fans out to the view, the "1283,3" record, the ACTION_CALL_INFO
        // broadcast and the centre's btSetCallStatus report.
        deliver(11, 2, "10086", "Tom");
        assertTrue(seen.contains("onCallStateInfo[2, Tom, 10086]"));
        assertEquals(Collections.singletonList("1283,3"), written());
        Intent call = lastBroadcast(BroadcastManager.ACTION_CALL_INFO);
        assertEquals(2, call.getIntExtra("callState", -1));
        assertEquals("Tom", call.getStringExtra("callName"));
        assertEquals("10086", call.getStringExtra("callNumber"));
        assertEquals("btSetCallStatus,2,Tom,10086", centre.reported.get(0));

        // Two seconds of looper time give ticks 1 and 2, so the timer reports whole seconds while
        // the call is active.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(Arrays.asList("onCallTime[1]", "onCallTime[2]"),
                seen.subList(seen.size() - 2, seen.size()));
        assertEquals(2, presenter.getCallState());

        deliver(11, 0, null, null);
        // After state 0, five more seconds bring only one onCallTime[2] after the state change, so
        // the timer stops at hang-up and reports its last value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList("onCallStateInfo[0, null, null]", "onCallTime[2]"),
                seen.subList(seen.size() - 2, seen.size()));
        assertEquals(Collections.singletonList("1283,0"), written());
        assertEquals("btSetCallStatus,0,null,null", centre.reported.get(1));
        assertEquals(0, lastBroadcast(BroadcastManager.ACTION_CALL_INFO).getIntExtra("callState", -1));
    }

    @Test
    public void wheelKeysAnswerRejectOrHangUpByCallState() {
        deliver(11, 1, "10086", "Tom");
        TWUtil.WRITTEN.clear();
        // Both key messages are queued before a single idle. In call state 1, keys 24 and 25 are
        // expected to write "10,1" and "10,2", and the view still gets onKeyDown[24, false].
        TWUtil.deliver(513, 1, 24, null);
        TWUtil.deliver(513, 0, 25, null);
        idle();
        assertEquals(Arrays.asList("10,1", "10,2"), written());
        assertTrue(seen.contains("onKeyDown[24, false]"));

        deliver(11, 2, "10086", "Tom");
        TWUtil.WRITTEN.clear();
        // The same keys in call state 2 write a different set ending in two "10,0" records, so key
        // handling depends on the call state.
        TWUtil.deliver(513, 0, 24, null);
        TWUtil.deliver(513, 1, 24, null);
        TWUtil.deliver(513, 0, 25, null);
        idle();
        assertEquals(Arrays.asList("33281,1,47", "10,0", "10,0"), written());
    }

    @Test
    public void deviceNamePinVersionPairSearchConnectAndDelete() {
        presenter.setDeviceName("Car");
        presenter.setDevicePin("0000");
        presenter.getDeviceInfo();
        presenter.getBtVersion();
        assertEquals(Arrays.asList("30,Car", "32,0000", "30", "32", "1296,255", "515,255",
                "44,Topway"), written());
        // Replies carry a plain String payload instead of a TWObject, and each reaches its own
        // view method.
        TWUtil.deliver(31, 0, 0, "Car");
        TWUtil.deliver(33, 0, 0, "0000");
        TWUtil.deliver(45, 0, 0, "V1.2");
        idle();
        assertEquals(Arrays.asList("onBtNameInfo[Car]", "onBtPinInfo[0000]", "onVersionInfo[V1.2]"),
                seen.subList(seen.size() - 3, seen.size()));
        presenter.onSettingInfo(1, 7);
        assertEquals("onSettingInfo[1, 7]", seen.get(seen.size() - 1));

        presenter.getPairList();
        deliver(4, 1, "AA:01", "Phone1");
        deliver(4, 2, "AA:02", "Phone2");
        // The repeated AA:02 message adds no entry: pairList keeps two devices, which are compared
        // below with devices built from the mac alone.
        deliver(4, 2, "AA:02", "Phone2");
        assertEquals(Arrays.asList(new TWDevice(null, "AA:01"), new TWDevice(null, "AA:02")),
                data.pairList);
        assertTrue(seen.contains("onPairInfo[2, Phone2, AA:02]"));

        presenter.startSearchDevice();
        deliver(29, 1, "AA:03", "Phone3");
        assertEquals("onDeviceSearch[1, Phone3, AA:03]", seen.get(seen.size() - 1));
        presenter.cancelSearchDevice();
        presenter.pairDevice(1);
        presenter.connectToDevice("AA:01");
        presenter.disconnectDevice();
        // A copy is passed because the call empties data.pairList itself.
        presenter.deletePairDevice(new ArrayList<>(data.pairList));
        assertTrue(data.pairList.isEmpty());
        assertEquals(Arrays.asList("3,2", "28,255", "28,0", "28,1", "6,1,AA:01", "6,0", "38,0,0", "5"),
                written());
    }

    @Test
    public void linkStateIsReportedAndItsLossClearsTheDevice() throws Exception {
        TWCommandService centre = centre();
        centre.reported.clear();
        // Message 7 with state 2 is reported to the centre at once. The pair and call-record
        // messages after it set the current name and send ACTION_PAIR_INFO.
        deliver(7, 2, null, null);
        deliver(4, 0, "AA:01", "Phone1");
        deliver(4, 1, "AA:01", "Phone1");
        deliver(27, 0, "10086", "Tom");
        assertEquals("btSetConnectedStatus,2", centre.reported.get(0));
        assertTrue(seen.contains("onDeviceHFP[2]"));
        assertEquals("Phone1", data.mCurrentName);
        Intent pair = lastBroadcast(BroadcastManager.ACTION_PAIR_INFO);
        assertEquals("AA:01", pair.getStringExtra("deviceMac"));
        assertEquals(Arrays.asList("3,1", "3,2", "22,255", "22,127", "26,255"), written());

        // The centre's queries are answered from the presenter's state and land after the first
        // report in the reported list.
        centre.call(IBTCallBack.class, c -> c.btGetConnectedStatus());
        centre.call(IBTCallBack.class, c -> c.btGetPhoneStatus());
        assertEquals(Arrays.asList("btSetConnectedStatus,2", "btSetPhoneStatus,0"),
                centre.reported.subList(1, 3));

        // Message 9 with 2 ends the link: the state falls to 1, the current mac is cleared,
        // out-call records are emptied and the view gets onDeviceHFPInfo[1].
        deliver(9, 2, null, null);
        assertEquals(1, presenter.getConnectedState());
        assertEquals(null, data.mCurrentMac);
        assertTrue(data.outCallRecordList.isEmpty());
        assertTrue(seen.contains("onDeviceHFPInfo[1]"));
        assertEquals(Arrays.asList("3,2", "1283,16,1"), written());
    }

    @Test
    public void centreCommandsGoToTheUsersInterfaceWhenItHasOne() throws Exception {
        // Without a user interface the presenter handles centre commands itself. btNext writes the
        // same "40465,192,8" and "20,2" pair that nextMusic does in
        // btMusicTakesTheSourceAndShowsId3.
        centre().call(IBTCallBack.class, c -> c.btCall("10086"));
        centre().call(IBTCallBack.class, c -> c.btAccept());
        centre().call(IBTCallBack.class, c -> c.btHangUP());
        centre().call(IBTCallBack.class, c -> c.btNext());
        assertEquals(Arrays.asList("10,3,10086", "10,1", "10,1", "10,0", "40465,192,8", "20,2"),
                written());

        // A presenter built with an IBTCallBackInterface takes over the centre commands: both
        // reach the interface, nothing is written, and the recording view from setUp gets no call.
        BTPresenter own = new BTPresenter(app, record(IBTCallBackInterface.class));
        Bundle extra = new Bundle();
        extra.putString("action", "sync");
        centre().call(IBTCallBack.class, c -> c.btCall("10086"));
        centre().call(IBTCallBack.class, c -> c.extendedInterface(extra));
        assertTrue(written().isEmpty());
        assertEquals(Arrays.asList("btCall[10086]", "extendedInterface[" + extra + "]"), seen);
        own.delete();
    }

    @Test
    public void contactsFavouritesAndDownloadsWithPreferences() {
        deliver(4, 0, "AA:01", "Phone1");
        // Tom is saved as a favourite through saveCollectContact, so getCollectContact hands back
        // "10086*".
        presenter.saveCollectContact(new ArrayList<>(Collections.singletonList(
                new TWContact("Tom", "10086", "tom"))));
        presenter.getCollectContact();
        idle();
        assertEquals(Collections.singletonList("10086*"),
                numbers((List<TWContact>) last.get("onFavoriteContactData")[0]));
        presenter.downLoadContactFromPhone();
        presenter.downLoadContactFromSim();
        presenter.cancelDownloadContact();

        // Padding is trimmed: " 10086 " and " Tom " reach the view as onPhoneBookData[Tom, 10086].
        deliver(24, 0, " 10086 ", " Tom ");
        deliver(24, 1, "10010", "Ann");
        // An arg1 of 1 << 24 (16777216) files 112/SOS as SIM data, while 0 and 1 go to the phone
        // book.
        deliver(24, 1 << 24, "112", "SOS");
        assertTrue(seen.containsAll(Arrays.asList("clearPhoneBookData", "onBtContactReturnStart",
                "onPhoneBookData[Tom, 10086]", "clearSimData", "onSIMData[SOS, 112]")));
        // Two quiet seconds end the download with onBtContactReturnEnd[3], one per entry. The
        // favourite check then marks 10086 from the saved favourite.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(seen.contains("onBtContactReturnEnd[3]"));
        assertEquals("onCheckFavoriteStateCompleted", seen.get(seen.size() - 1));
        assertEquals(Arrays.asList("10086*", "10010", "112"), numbers(data.allDataList));

        // With preferences storage, saveContact writes "63489", then one "63490,number,name" per
        // contact, then "63491"; deleteContact empties allDataList.
        presenter.saveContact(new ArrayList<>(data.phoneBookList));
        presenter.deleteContact();
        assertTrue(data.allDataList.isEmpty());
        assertEquals(Arrays.asList("3,2", "22,255", "22,127", "26,255", "22,1", "22,129", "22,2",
                "63489", "63490,10086,Tom", "63490,10010,Ann", "63491", "22,0", "22,128"), written());
    }

    @Test
    public void contactsAndFavouritesWithTheDeviceDatabase() {
        // Async tasks run inline, so each database read finishes before the following idle and
        // assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        data.usbDatabase = true;
        deliver(4, 0, "AA:01", "Phone1");
        TWContact tom = new TWContact("Tom", "10086", "tom");
        tom.setFavorite(true);
        TWContact ann = new TWContact("Ann", "10010", "ann");
        presenter.saveContact(new ArrayList<>(Arrays.asList(tom, ann)));
        presenter.getCollectContact();
        idle();
        assertEquals(Collections.singletonList("10086*"),
                numbers((List<TWContact>) last.get("onFavoriteContactData")[0]));
        presenter.getContact();
        idle();
        assertEquals(Arrays.asList("10086*", "10010"),
                numbers((List<TWContact>) last.get("onBtContactData")[0]));

        deliver(24, 0, "10086", "Tom");
        deliver(24, 1, "10010", "Ann");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("10086*", "10010"), numbers(data.allDataList));

        ann.setFavorite(true);
        // updateContact stores Ann's new flag, so the next favourite list holds both contacts.
        presenter.updateContact(ann);
        presenter.getCollectContact();
        idle();
        assertEquals(Arrays.asList("10086*", "10010*"), numbers(data.collectDataList));
        presenter.deleteContact();
        presenter.getContact();
        idle();
        assertTrue(((List<?>) last.get("onBtContactData")[0]).isEmpty());
        // Unlike contactsFavouritesAndDownloadsWithPreferences, no 63489 to 63491 records are
        // written, because contacts go to the database instead.
        assertEquals(Arrays.asList("3,2", "26,255"), written());
    }

    @Test
    public void callRecordsAreSortedByType() {
        presenter.getCallRecord();
        idle();
        deliver(27, 0, "10086", "Tom");
        // The top byte of arg1 picks the list: 0 for outgoing, 3 << 24 for incoming, 1 << 24 for
        // missed. For example, 3 << 24 | 1 is 50331649 and files Ann as incoming.
        deliver(27, 3 << 24 | 1, "10010", "Ann");
        deliver(27, 1 << 24 | 2, "112", null);
        assertEquals(Arrays.asList("onClearCallRecord", "onOutCallRecord[Tom, 10086]",
                "onInCallRecord[Ann, 10010]", "onMissCallRecord[null, 112]"), seen);
        assertEquals("10010", data.inCallRecordList.get(0).getRecorderNumber());
        assertEquals("112", data.missCallRecordList.get(0).getRecorderNumber());
        presenter.deleteCallRecord();
        assertTrue(data.outCallRecordList.isEmpty());
        assertEquals(Arrays.asList("26,255", "26,0"), written());
    }

    @Test
    public void btMusicTakesTheSourceAndShowsId3() {
        // While source 0 from setUp is current, play/pause and next each write "40465,192,8" ahead
        // of their own record.
        presenter.playPauseMusic();
        presenter.nextMusic();
        assertEquals(Arrays.asList("40465,192,8", "20,0", "40465,192,8", "20,2"), written());
        // Once source 8 and play state 1 arrive, the view gets onSourceChange[8] and
        // btMusicPlayState[true], and prev no longer writes the source record.
        TWUtil.deliver(769, 8, 0, null);
        TWUtil.deliver(21, 1, 0, null);
        idle();
        presenter.prevMusic();
        assertEquals(Arrays.asList("20,0", "46,1", "20,3"), written());
        assertTrue(seen.containsAll(Arrays.asList("onSourceChange[8]", "btMusicPlayState[true]")));
        // Switching to source 3 makes the presenter write two records of its own.
        TWUtil.deliver(769, 3, 0, null);
        idle();
        assertEquals(Arrays.asList("20,0", "46,0"), written());

        TWUtil.deliver(0x510, 255, 0, new byte[]{1});
        deliver(55, 0, "Song", "Sid");
        // The ID3 info reaches the view only after a delay, so 200 ms of looper time run before
        // checking it and the four records.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("handlerID3Info[Song, Sid]", seen.get(seen.size() - 1));
        assertEquals("Sid", lastBroadcast(BroadcastManager.ACTION_ID3_INFO).getStringExtra("musicArtist"));
        assertEquals(Arrays.asList("40704,8,0,Song", "1296,0,4,[83, 111, 110, 103]",
                "1296,16,3,[83, 105, 100]", "1296,32,0,null"), written());
    }

    @Test
    public void upgradeFileIsFoundStartedAndItsProgressShown() throws Exception {
        File found = new File("/storage/usb1/BTXUPDATE.bin");
        found.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(found)) {
            out.write(new byte[]{1, 2, 3});
        }
        // With no folder to copy it into, the file is not reported as ready.
        presenter.loadBTUpgradeFile();
        assertEquals(false, last.get("onBTUpgradeFileLoad")[1]);
        new File(UPDATE).getParentFile().mkdirs();
        presenter.loadBTUpgradeFile();
        // The first load added one entry, so index 1 is the second load's report.
        assertEquals("onBTUpgradeFileLoad[" + UPDATE + ", true]", seen.get(1));
        assertEquals(3, Files.readAllBytes(new File(UPDATE).toPath()).length);

        presenter.startUpgrade(UPDATE);
        // An empty path writes nothing, so only one upgrade record follows the two calls.
        presenter.startUpgrade("");
        assertEquals(Collections.singletonList("49,0,0," + UPDATE), written());
        // Progress arrives as message 50: 4 shows as 50 and not done, and 9 as 100 and done.
        TWUtil.deliver(50, 4, 0, null);
        TWUtil.deliver(50, 9, 0, null);
        idle();
        assertEquals(Arrays.asList("onBtUpgradeResult[50, false]", "onBtUpgradeResult[100, true]"),
                seen.subList(2, 4));
    }
}
