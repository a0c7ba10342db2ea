/*
 * Tests a Bluetooth service built on BaseBTService by feeding it reports through TWUtil.deliver
 * and checking what it writes back through TWUtil.WRITTEN. Each test starts the service with
 * start(), which drops the writes made during creation. It then reads each later batch through
 * written(), which runs pending main-looper work before copying and clearing the list. setUp binds
 * a local TWCommandService for the library's bind call and resets the BTModel and CommonData
 * singletons, since their state outlives a single test.
 */
package com.pelvivel.xtlibrary.twproject.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.tw.john.TWUtil;

import com.pelvivel.xtlibrary.twproject.bt.btUtils.CommonData;
import com.pelvivel.xtlibrary.twproject.bt.model.BTModel;
import com.tw.service.xt.TWCommandService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A Bluetooth service as a library user writes it: default name and PIN, music keys, its end. */
@RunWith(RobolectricTestRunner.class)
public class BaseBTServiceTest {

    /** A user's Bluetooth service; it leaves the model when it ends. */
    public static class BtService extends BaseBTService {
        @Override
        public String initDefaultDeviceName() {
            return "CarBT";
        }

        @Override
        public String initDefaultDevicePin() {
            return "1234";
        }

        @Override
        public String initPresenterTag() {
            return "service";
        }

        @Override
        public void onDestroy() {
            // The presenter is told with the same tag that initPresenterTag returns, so a changed
            // tag must be changed in both places.
            mPresenter.onServiceDestroy(initPresenterTag());
            super.onDestroy();
        }
    }

    /**
     * CommonData is a process-wide singleton, so without the resets in setUp its fields would
     * carry over from one test to the next.
     */
    private final CommonData data = CommonData.getInstance();

    @Before
    public void setUp() {
        // Any bind to this component name is answered by a fresh local TWCommandService.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.tw.service.xt", TWCommandService.class.getName()),
                new TWCommandService());
        BTModel.getInstance().removeAllBtModeView();
        data.mSource = 0;
        data.playState = false;
    }

    private static List<String> written() {
        shadowOf(Looper.getMainLooper()).idle();
        // The list is copied before it is cleared, so the returned list stays intact once the
        // shared one is emptied.
        List<String> list = new ArrayList<>(TWUtil.WRITTEN);
        TWUtil.WRITTEN.clear();
        return list;
    }

    private static ServiceController<BtService> start() {
        ServiceController<BtService> controller = Robolectric.buildService(BtService.class).create();
        written();
        return controller;
    }

    @Test
    public void defaultNameAndPinAreSetOnceWhenTheModuleReportsOthers() {
        ServiceController<BtService> controller = start();
        TWUtil.deliver(31, 0, 0, "Module");
        TWUtil.deliver(33, 0, 0, "0000");
        // The first report of other values makes the service write its own default name and PIN,
        // once each.
        assertEquals(Arrays.asList("30,CarBT", "32,1234"), written());
        TWUtil.deliver(31, 0, 0, "Module");
        TWUtil.deliver(33, 0, 0, "0000");
        // Repeating the same reports writes nothing, so the defaults are sent only once.
        assertTrue(written().isEmpty());
        controller.destroy();
    }

    @Test
    public void moduleMusicKeysDriveBtMusic() {
        ServiceController<BtService> controller = start();
        TWUtil.deliver(40456, 1, 0, null);
        TWUtil.deliver(40456, 3, 0, null);
        TWUtil.deliver(40456, 5, 0, null);
        // Three deliveries give three writes, in the order they were delivered.
        assertEquals(Arrays.asList("20,0", "40465,192,8", "20,2"), written());
        TWUtil.deliver(769, 8, 0, null);
        // The writes from this delivery are dropped, so the next assertion counts only the
        // controlBtMusic calls.
        written();
        BtService service = controller.get();
        service.controlBtMusic(5);
        service.controlBtMusic(6);
        data.playState = true;
        service.controlBtMusic(5);
        service.controlBtMusic(6);
        service.controlBtMusic(4);
        // Five calls produce only three writes, so some of these key and play-state pairs write
        // nothing.
        assertEquals(Arrays.asList("20,0", "20,0", "20,3"), written());
        controller.destroy();
    }

    @Test
    public void endedServiceGivesBackTheSourceAndANewOneWorks() {
        ServiceController<BtService> controller = start();
        TWUtil.deliver(769, 8, 0, null);
        written();
        controller.destroy();
        // Ending the service makes exactly one write.
        assertEquals(Arrays.asList("40465,192,136"), written());

        controller = start();
        controller.get().controlBtMusic(1);
        TWUtil.deliver(40456, 4, 0, null);
        // The second service writes for both the direct call and the delivered key, so ending the
        // first one leaves nothing that blocks a new one.
        assertEquals(Arrays.asList("20,0", "20,3"), written());
        controller.destroy();
    }
}
