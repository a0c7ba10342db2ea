/*
 * Tests ThridVideoPresenter through Screen, an activity that hands its lifecycle to the presenter
 * and stores each callback in a field for the assertions. Screen passes the intent's Uri to the
 * presenter on each resume, so building the activity with an ACTION_VIEW intent for a file is what
 * starts playback. ShadowDeviceVideoView is installed so that a VideoView stops on a new path and
 * starts only once a path is set. The test then drives a seek, forward, rewind, pause, a delivered
 * brake report and a completion, and checks the screen fields and the TWUtil.WRITTEN entries.
 */
package com.pelvivel.xtlibrary.twproject.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.tw.john.TWUtil;
import android.widget.VideoView;

import com.pelvivel.xtlibrary.twproject.XTManageTest;
import com.pelvivel.xtlibrary.twproject.activity.BaseThridVideoActivity;
import com.pelvivel.xtlibrary.twproject.video.presenter.ThridVideoPresenter;
import com.pelvivel.xtlibrary.twproject.video.utils.MediaView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

/** Third-party video: the screen plays the file of the Uri it was started with. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceVideoView.class)
public class ThridVideoPresenterTest {

    /** A library user's player screen for a file another app hands over. */
    public static class Screen extends BaseThridVideoActivity {
        MediaView view;
        boolean playing;
        boolean brake;
        int progress;
        int completions;

        @Override
        public ThridVideoPresenter getPresenter() {
            return new ThridVideoPresenter(this);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mPresenter.onCreate(false);
        }

        @Override
        protected void onResume() {
            super.onResume();
            mPresenter.onResume(getIntent().getData());
        }

        @Override
        protected void onDestroy() {
            mPresenter.onDestroy();
            super.onDestroy();
        }

        @Override
        public void onMediaView(MediaView mMediaView) {
            // This is the view the presenter plays into; the test casts it to VideoView to reach
            // its shadow.
            view = mMediaView;
        }

        @Override
        public void onPlayingState(Boolean mPlaying) {
            playing = mPlaying;
        }

        @Override
        public void onProgressBar(int mProgress, int mDuration) {
            progress = mProgress;
        }

        @Override
        public void setBrake(boolean brakeState) {
            brake = brakeState;
        }

        @Override
        public void setCompletion() {
            completions++;
        }
    }

    @Test
    public void uriFileIsPlayedPausedSoughtAndEndReported() throws Exception {
        XTManageTest.bindCentre();
        // The list is cleared so the later contains checks see only writes made after this point.
        TWUtil.WRITTEN.clear();
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        clip.createNewFile();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(clip));
        ActivityController<Screen> controller =
                Robolectric.buildActivity(Screen.class, intent).setup();
        // Runs half a second of queued main-looper work, which playback needs before the first
        // assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Screen screen = controller.get();
        assertEquals(clip.getPath(), shadowOf(screen.view).getVideoPath());
        assertTrue(screen.view.isPlaying());
        assertTrue(TWUtil.WRITTEN.contains("40448,9"));
        assertTrue(TWUtil.WRITTEN.contains("40465,192,9"));

        // A 60000 ms duration gives the seek and the skips room to move.
        shadowOf((VideoView) screen.view).setDuration(60000);
        screen.mPresenter.seekTo(20000);
        screen.mPresenter.setfwd();
        screen.mPresenter.setrew();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Trace: the seek goes to 20000, forward adds 15000 to reach 35000, and rewind takes back
        // 10000 to reach 25000. The progress tick reports that value after one second.
        assertEquals(25000, screen.progress);
        assertTrue(screen.playing);

        screen.mPresenter.videoPause();
        assertFalse(screen.view.isPlaying());
        // Pausing ends with this write as the last entry.
        assertEquals("771,9,41", TWUtil.WRITTEN.get(TWUtil.WRITTEN.size() - 1));

        // 0x205 is the value VideoPresenterTest names BRAKE; here it turns the screen's brake
        // field on.
        TWUtil.deliver(0x205, 1, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.brake);
        // The completion listener the presenter set is called directly, and the screen counts
        // exactly one completion.
        shadowOf((VideoView) screen.view).getOnCompletionListener().onCompletion(null);
        assertEquals(1, screen.completions);

        controller.pause().stop().destroy();
        // Tearing the activity down through destroy adds this entry.
        assertTrue(TWUtil.WRITTEN.contains("40465,192,137"));
    }
}
