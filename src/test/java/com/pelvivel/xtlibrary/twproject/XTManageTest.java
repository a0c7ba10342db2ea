/*
 * Tests XTManage's link to the centre service under Robolectric: bindCentre resets the singleton
 * and registers a new TWCommandService for the bind intent, and setUp empties TWUtil.WRITTEN so
 * each test sees only its own records. Commands go in through TWCommandService.call, and results
 * are read from TWUtil.WRITTEN, from view calls caught by dynamic proxies, or from the centre's
 * reported list and callBacks. The tests expect three things. Building a presenter of another kind
 * empties the earlier kind's callback list. A lost and restored link registers the newest
 * presenter. An app's own radio handler replaces the module writes.
 */
package com.pelvivel.xtlibrary.twproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.tw.john.TWUtil;

import com.pelvivel.xtlibrary.twproject.bt.presenter.BTPresenter;
import com.pelvivel.xtlibrary.twproject.interfaces.IRadioCallBackInterface;
import com.pelvivel.xtlibrary.twproject.music.presenter.MusicPresenter;
import com.pelvivel.xtlibrary.twproject.music.view.MusicView;
import com.pelvivel.xtlibrary.twproject.radio.presenter.RadioPresenter;
import com.pelvivel.xtlibrary.twproject.service.XTService;
import com.pelvivel.xtlibrary.twproject.video.presenter.VideoPresenter;
import com.tw.service.xt.TWCommandService;
import com.tw.service.xt.aidl.IBTCallBack;
import com.tw.service.xt.aidl.IMusicCallBack;
import com.tw.service.xt.aidl.IRadioCallBack;
import com.tw.service.xt.aidl.IVideoCallBack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The link to the centre service: registration of the live presenter and its commands. */
@RunWith(RobolectricTestRunner.class)
public class XTManageTest {

    private static final ComponentName CENTRE =
            new ComponentName("com.tw.service.xt", TWCommandService.class.getName());

    private TWCommandService centre;

    /**
     * Starts XTManage afresh (it is a singleton) and hands a new centre service stand-in to the
     * bind that XTManage makes. Tests that build presenters call it first.
     */
    public static TWCommandService bindCentre() throws Exception {
        // Nulling the static field through reflection makes the next XTManage access create a new
        // instance. Without it, an instance from an earlier test would keep its old service and
        // never reach the one registered below.
        Field instance = XTManage.class.getDeclaredField("xtManage");
        instance.setAccessible(true);
        instance.set(null, null);
        TWCommandService centre = new TWCommandService();
        // The shadow hands the service only to a bind whose intent matches this one, so the action
        // and package must stay the ones XTManage binds with.
        Intent bind = new Intent("com.tw.service.xt.aidl").setPackage("com.tw.service.xt");
        shadowOf(RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindServiceForIntent(bind, CENTRE, centre);
        return centre;
    }

    /** A head-unit service that keeps a radio presenter. */
    public static class RadioService extends XTService<RadioPresenter> {
        @Override
        public RadioPresenter getPresenter() {
            return new RadioPresenter(this);
        }
    }

    @Before
    public void setUp() throws Exception {
        centre = bindCentre();
        TWUtil.WRITTEN.clear();
    }

    /**
     * Runs queued main-looper work. Tests call it after building a presenter and before counting
     * callbacks, so that work queued by the bind has run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void centreCommandsReachTheLivePresenterOfEachKind() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RadioPresenter radio = new RadioPresenter(app);
        idle();
        assertEquals(1, centre.callBacks(IRadioCallBack.class).size());
        radio.requestService(true);
        // The argument ends up as the last field of the written record: band 2 gives "1025,5,2"
        // and channel "9810" gives "1026,255,9810".
        centre.call(IRadioCallBack.class, c -> c.radioBand(2));
        centre.call(IRadioCallBack.class, c -> c.radioSetChannel("9810"));
        assertTrue(TWUtil.WRITTEN.contains("1025,5,2"));
        assertTrue(TWUtil.WRITTEN.contains("1026,255,9810"));

        MusicPresenter music = new MusicPresenter(app);
        // Only constructing the music presenter, before onCreate, already empties the radio
        // callback list.
        assertTrue(centre.callBacks(IRadioCallBack.class).isEmpty());
        music.onCreate();
        List<String> shown = new ArrayList<>();
        // The proxy turns each view call into its name plus the argument list, so musicMode(2)
        // from the centre is expected to show as onShuffleRepeat[2].
        music.add((MusicView) Proxy.newProxyInstance(MusicView.class.getClassLoader(),
                new Class<?>[] {MusicView.class}, (view, method, args) -> {
                    shown.add(method.getName() + Arrays.toString(args));
                    return null;
                }));
        // The test expects call to return 1, meaning one music callback was reached.
        assertEquals(1, centre.call(IMusicCallBack.class, c -> c.musicMode(2)));
        assertTrue(shown.contains("onShuffleRepeat[2]"));
        music.onDestroy();

        VideoPresenter video = new VideoPresenter(app);
        assertTrue(centre.callBacks(IMusicCallBack.class).isEmpty());
        video.onCreate();
        assertEquals(1, centre.call(IVideoCallBack.class, c -> c.videoPlay()));
        assertTrue(TWUtil.WRITTEN.contains("40465,192,9"));
        video.onDestroy();

        // Unlike music and video, the BT presenter is reached without onCreate.
        BTPresenter bt = new BTPresenter(app);
        assertTrue(centre.callBacks(IVideoCallBack.class).isEmpty());
        centre.call(IBTCallBack.class, c -> c.btCall("10086"));
        centre.call(IBTCallBack.class, c -> c.btGetConnectedStatus());
        assertTrue(TWUtil.WRITTEN.contains("10,3,10086"));
        // btGetConnectedStatus answers through the centre's reported list, and its first entry
        // must carry the presenter's own connected state.
        assertEquals("btSetConnectedStatus," + bt.getConnectedState(), centre.reported.get(0));
        bt.delete();
        assertTrue(centre.callBacks(IBTCallBack.class).isEmpty());
    }

    /**
     * The link drops, two music presenters are built while unlinked and the first is deleted. On
     * reconnect only the second is registered, and the radio presenter from before is not.
     */
    @Test
    public void presenterSetWhileServiceIsLostIsRegisteredWhenItComesBack() {
        Application app = RuntimeEnvironment.getApplication();
        new RadioPresenter(app);
        idle();
        // The first recorded connection is the one made when the radio presenter was built.
        ServiceConnection link = shadowOf(app).getBoundServiceConnections().get(0);
        link.onServiceDisconnected(CENTRE);
        MusicPresenter music = new MusicPresenter(app);
        music.delete();
        new MusicPresenter(app);

        // A new service instance shows that registration happens on reconnect rather than staying
        // with the old service.
        TWCommandService back = new TWCommandService();
        link.onServiceConnected(CENTRE, back);
        assertEquals(1, back.callBacks(IMusicCallBack.class).size());
        assertTrue(back.callBacks(IRadioCallBack.class).isEmpty());
    }

    /**
     * Covers a presenter kept by a running XTService: replaced by another kind, restored some time
     * after startCommand, and removed when the service is destroyed.
     */
    @Test
    public void serviceRegistersItsPresenterAgainAfterEachStartAndDropsItOnDestroy() {
        ServiceController<RadioService> service = Robolectric.buildService(RadioService.class).create();
        idle();
        assertEquals(1, centre.callBacks(IRadioCallBack.class).size());
        new MusicPresenter(RuntimeEnvironment.getApplication());
        assertTrue(centre.callBacks(IRadioCallBack.class).isEmpty());

        // Re-registration after startCommand is delayed: there is nothing at 2400 ms of looper
        // time, and the radio callback is present by 2500 ms.
        service.startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertTrue(centre.callBacks(IRadioCallBack.class).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, centre.callBacks(IRadioCallBack.class).size());
        assertTrue(centre.callBacks(IMusicCallBack.class).isEmpty());

        service.destroy();
        assertTrue(centre.callBacks(IRadioCallBack.class).isEmpty());
    }

    /**
     * With an IRadioCallBackInterface passed in, centre radio commands reach it in order and the
     * module gets no records.
     */
    @Test
    public void radioCommandsGoToTheAppsOwnHandlerWhenItGivesOne() throws Exception {
        List<String> handled = new ArrayList<>();
        IRadioCallBackInterface own = (IRadioCallBackInterface) Proxy.newProxyInstance(
                IRadioCallBackInterface.class.getClassLoader(),
                new Class<?>[] {IRadioCallBackInterface.class}, (handler, method, args) -> {
                    handled.add(method.getName());
                    return null;
                });
        new RadioPresenter(RuntimeEnvironment.getApplication(), own).requestService(true);
        idle();
        // Cleared after construction and idle, so any record could only come from the two commands
        // below.
        TWUtil.WRITTEN.clear();
        centre.call(IRadioCallBack.class, c -> c.radioSearchNext());
        centre.call(IRadioCallBack.class, c -> c.radioBand(1));
        assertEquals(Arrays.asList("radioSearchNext", "radioBand"), handled);
        assertTrue(TWUtil.WRITTEN.isEmpty());
    }
}
