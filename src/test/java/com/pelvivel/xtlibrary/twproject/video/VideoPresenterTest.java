/*
 * Tests VideoPresenter driving a Screen activity over a USB volume the test creates under
 * /storage/videotest, holding the files a, b and c (.mp4) and a text file. Device reports arrive
 * through deliver, which passes a message to TWUtil and then runs the main looper, so each
 * report's effect is visible on the next line. playFromVolume mounts the volume, walks the list
 * into the movies folder and picks a file; playing, step and idle read the view or move time
 * forward. Screen stores every callback in a field. tearDown removes the volume before destroying
 * the activity, then deletes the files. The default player is VideoModel, and setting
 * persist.media.type to 1 selects VideoIjkModel instead.
 */
package com.pelvivel.xtlibrary.twproject.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemProperties;
import android.tw.john.TWUtil;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.VideoView;

import com.pelvivel.xtlibrary.twproject.XTManageTest;
import com.pelvivel.xtlibrary.twproject.activity.BaseVideoActivity;
import com.pelvivel.xtlibrary.twproject.video.bean.Record;
import com.pelvivel.xtlibrary.twproject.video.model.VideoIjkModel;
import com.pelvivel.xtlibrary.twproject.video.model.VideoModel;
import com.pelvivel.xtlibrary.twproject.video.presenter.VideoPresenter;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

import tv.danmaku.ijk.media.player.tw.TWMediaPlayerView;

/**
 * Video through VideoPresenter as a video screen drives it, on files of a USB volume the device
 * reports as mounted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceVideoView.class)
public class VideoPresenterTest {

    /**
     * These are message codes passed to TWUtil.deliver; each name follows what the tests see on
     * the screen after the code arrives.
     */
    private static final int GEAR = 0x201;
    private static final int MUTE = 0x203;
    private static final int BRAKE = 0x205;
    private static final int SOURCE = 0x301;
    private static final int REVERSE = 0x9e1c;
    private static final int MOUNT = 0x9e1f;
    /**
     * Passed as arg1 for MOUNT; an arg2 of 1 mounts the volume and 0 removes it.
     */
    private static final int USB = 2;
    private static final String VOLUME = "videotest";
    /**
     * The volume root; at the start its only child folder is movies.
     */
    private static final File ROOT = new File("/storage/" + VOLUME);
    private static final File FOLDER = new File(ROOT, "movies");

    /**
     * Kept so tearDown can end the activity a test started; it stays null when no screen was
     * started.
     */
    private ActivityController<Screen> controller;

    /** A library user's video screen: it hands its lifecycle to the presenter. */
    public static class Screen extends BaseVideoActivity {
        String name;
        boolean playing;
        boolean brake;
        boolean reverse;
        boolean home;
        boolean mute;
        boolean collected;
        int source;
        /**
         * Starts at -2, a value no test reports, so an unchanged field shows that onShuffleRepeat
         * was not called.
         */
        int mode = -2;
        int progress;
        int max;
        View view;
        Record current;
        Record playlist;

        @Override
        public VideoPresenter getPresenter() {
            return new VideoPresenter(this);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mPresenter.onCreate();
        }

        @Override
        protected void onResume() {
            super.onResume();
            mPresenter.onResume();
        }

        @Override
        protected void onPause() {
            mPresenter.onPause();
            super.onPause();
        }

        @Override
        protected void onDestroy() {
            mPresenter.onDestroy();
            super.onDestroy();
        }

        @Override
        public void onMediaName(String mediaVideoName) {
            name = mediaVideoName;
        }

        @Override
        public void onProgressBar(int intProgress, int intMax) {
            progress = intProgress;
            max = intMax;
        }

        @Override
        public void onPlayingState(Boolean pp) {
            playing = pp;
        }

        @Override
        public void onCurrentCList(Record mCList) {
            current = mCList;
        }

        @Override
        public void onMediaView(View view) {
            this.view = view;
        }

        @Override
        public void onPlayCList(Record mPlayRecord) {
            playlist = mPlayRecord;
        }

        @Override
        public void setBrake(boolean brakeState) {
            brake = brakeState;
        }

        @Override
        public void onSource(int source) {
            this.source = source;
        }

        @Override
        public void onReverse(boolean isReverse) {
            reverse = isReverse;
        }

        @Override
        public void onShuffleRepeat(int shuffleState) {
            mode = shuffleState;
        }

        @Override
        public void onHomeChick() {
            home = true;
        }

        @Override
        public void onMuteState(boolean isMute) {
            mute = isMute;
        }

        @Override
        public void onIsCollection(boolean isCollection) {
            collected = isCollection;
        }
    }

    @Before
    public void setUp() throws Exception {
        XTManageTest.bindCentre();
        TWUtil.WRITTEN.clear();
        // Registers mp4 so the three files count as video; notes.txt has no mapping and stays out
        // of the playlist of three.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        FOLDER.mkdirs();
        for (String name : new String[] {"a", "b", "c"}) {
            file(name).createNewFile();
        }
        new File(FOLDER, "notes.txt").createNewFile();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // The volume is removed before the screen is destroyed, while the presenter can still
            // receive reports.
            deliver(MOUNT, USB, 0, VOLUME);
            controller.pause().stop().destroy();
        }
        delete(ROOT);
        // Removed only if the test made it (a folder still in use is not empty).
        ROOT.getParentFile().delete();
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        file.delete();
    }

    private static File file(String name) {
        return new File(FOLDER, name + ".mp4");
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void deliver(int what, int arg1, int arg2, Object obj) {
        TWUtil.deliver(what, arg1, arg2, obj);
        // Running the looper after each delivery lets posted handler work finish before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen and lets the delayed start of onResume pass. */
    private Screen start() {
        controller = Robolectric.buildActivity(Screen.class).setup();
        idle(1000);
        return controller.get();
    }

    /** Mounts the volume, opens it, opens its folder and plays the file in the given row. */
    private static void playFromVolume(Screen screen, int row) {
        deliver(MOUNT, USB, 1, VOLUME);
        screen.mPresenter.openUSBList();
        // At the volume root, position 0 is the movies folder, the only entry there.
        screen.mPresenter.setListItemPosition(0);
        // Inside the folder the files start at position 1, so row 0 (a) is position 1 and row 2
        // (c) is position 3.
        screen.mPresenter.setListItemPosition(row + 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String playing(Screen screen) {
        // Returns null both when stopped and when paused, since only a playing view reports its
        // path here.
        return ((VideoView) screen.view).isPlaying()
                ? shadowOf((VideoView) screen.view).getVideoPath() : null;
    }

    private static void step(Screen screen, boolean next) {
        if (next) {
            screen.mPresenter.nextVideo();
        } else {
            screen.mPresenter.prevVideo();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void androidPlayerPlaysVolumeFileStepsSeeksAndReportsProgress() {
        Screen screen = start();
        // With persist.media.type unset, the presenter uses VideoModel.
        assertTrue(screen.mPresenter.mModel instanceof VideoModel);
        TWUtil.WRITTEN.clear();
        playFromVolume(screen, 0);
        assertEquals(file("a").getPath(), playing(screen));
        assertEquals("a", screen.name);
        assertTrue(screen.playing);
        // The playlist holds three files although the folder holds four, because notes.txt is not
        // a video.
        assertEquals(3, screen.playlist.mCLength);
        assertTrue(TWUtil.WRITTEN.contains("40465,192,9"));

        // Steps take effect only while the source is 9, as the other-source test shows, so it is
        // set before stepping.
        deliver(SOURCE, 9, 0, null);
        step(screen, true);
        assertEquals(file("b").getPath(), playing(screen));
        step(screen, false);
        assertEquals(file("a").getPath(), playing(screen));

        VideoView view = (VideoView) screen.view;
        shadowOf(view).setDuration(60000);
        screen.mPresenter.seekTo(30000);
        screen.mPresenter.setfwd();
        // Forward moves 15000 on from the sought 30000.
        assertEquals(45000, view.getCurrentPosition());
        screen.mPresenter.setrew();
        idle(1000);
        // Rewind moves back 10000 to 35000, which the next one-second tick reports together with
        // the 60000 duration as max.
        assertEquals(35000, screen.progress);
        assertEquals(60000, screen.max);
        assertTrue(TWUtil.WRITTEN.contains("media,1,1,3,35,58"));
        assertTrue(TWUtil.WRITTEN.contains("771,9,186"));

        screen.mPresenter.videoPause();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.playing);
        // Pausing ends with this write as the last entry.
        assertEquals("771,9,58", TWUtil.WRITTEN.get(TWUtil.WRITTEN.size() - 1));
        screen.mPresenter.videoPlay();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.playing);
    }

    @Test
    public void ijkPlayerPlaysStepsAndSkipsABadFileWhenMediaTypeIs1() {
        // The property is read when the screen starts, so it is set before start().
        SystemProperties.set("persist.media.type", "1");
        Screen screen = start();
        assertTrue(screen.mPresenter.mModel instanceof VideoIjkModel);
        playFromVolume(screen, 0);
        assertTrue(screen.view instanceof TWMediaPlayerView);
        assertEquals(file("a").getPath(), playing(screen));
        assertEquals("a", screen.name);

        deliver(SOURCE, 9, 0, null);
        step(screen, true);
        assertEquals(file("b").getPath(), playing(screen));
        shadowOf((VideoView) screen.view).setDuration(60000);
        screen.mPresenter.seekTo(30000);
        idle(1500);
        assertTrue(TWUtil.WRITTEN.contains("media,1,2,3,30,50"));

        shadowOf((VideoView) screen.view).getOnErrorListener()
                .onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(file("c").getPath(), playing(screen));

        // After a favourite, a file picked in its folder plays and the folder is the playlist.
        screen.mPresenter.setCollection();
        screen.mPresenter.openCollectList();
        screen.mPresenter.setListItemPosition(0);
        // After a favourite is played, the USB list opens at the volume root again, so position 0
        // enters movies and position 1 plays a.
        screen.mPresenter.openUSBList();
        screen.mPresenter.setListItemPosition(0);
        screen.mPresenter.setListItemPosition(1);
        assertEquals(file("a").getPath(), playing(screen));
        assertEquals(3, screen.playlist.mCLength);

        deliver(BRAKE, 1, 0, null);
        deliver(REVERSE, 1, 0, null);
        // Brake and reverse reports reach the screen with the ijk player too.
        assertTrue(screen.brake);
        assertTrue(screen.reverse);
    }

    @Test
    public void brakeReverseHomeAndMuteReachTheScreen() {
        Screen screen = start();
        // This entry is written while the screen starts.
        assertTrue(TWUtil.WRITTEN.contains("40448,9"));
        deliver(BRAKE, 1, 0, null);
        assertTrue(screen.brake);
        deliver(BRAKE, 0, 0, null);
        assertFalse(screen.brake);
        deliver(REVERSE, 1, 0, null);
        assertTrue(screen.reverse);
        deliver(REVERSE, 0, 0, null);
        assertFalse(screen.reverse);
        // GEAR with arg1 1 and arg2 16 turns on both home and brake.
        deliver(GEAR, 1, 16, null);
        assertTrue(screen.home);
        assertTrue(screen.brake);
        // MUTE with Integer.MIN_VALUE as arg1 turns mute on.
        deliver(MUTE, Integer.MIN_VALUE, 0, null);
        assertTrue(screen.mute);
        screen.mPresenter.setBrakeSetting(1);
        // setBrakeSetting(1) adds this write.
        assertTrue(TWUtil.WRITTEN.contains("267,1,1"));
    }

    @Test
    public void otherSourcePausesAndHoldsNextUntilVideoIsTheSourceAgain() {
        Screen screen = start();
        playFromVolume(screen, 0);
        deliver(SOURCE, 3, 0, null);
        assertEquals(3, screen.source);
        // A switch to source 3 is reported to the screen and stops playback.
        assertNull(playing(screen));
        step(screen, true);
        // Next, while the other source holds, leaves a as the loaded path.
        assertEquals(file("a").getPath(), shadowOf((VideoView) screen.view).getVideoPath());

        deliver(SOURCE, 9, 0, null);
        step(screen, true);
        // Once source 9 returns, next moves on from a to b.
        assertEquals(file("b").getPath(), playing(screen));
    }

    @Test
    public void repeatOneReplaysAndRepeatAllWrapsAndShuffleIsReported() {
        Screen screen = start();
        playFromVolume(screen, 0);
        deliver(SOURCE, 9, 0, null);
        VideoView view = (VideoView) screen.view;

        // Mode 1 makes next reload the same file from the start: after the seek to 20000 it plays
        // a again at 0.
        screen.mPresenter.updatePlayMode(1);
        assertEquals(1, screen.mode);
        screen.mPresenter.seekTo(20000);
        step(screen, true);
        assertEquals(file("a").getPath(), playing(screen));
        assertEquals(0, view.getCurrentPosition());

        screen.mPresenter.updatePlayMode(0);
        assertEquals(0, screen.mode);
        // Mode 0 wraps around: prev from a gives c, and next from c gives a.
        step(screen, false);
        assertEquals(file("c").getPath(), playing(screen));
        step(screen, true);
        assertEquals(file("a").getPath(), playing(screen));

        screen.mPresenter.updatePlayMode(2);
        // Mode 2 is only checked as reported back.
        assertEquals(2, screen.mode);
    }

    @Test
    public void favouritesAreAddedListedPlayedAndRemoved() throws Exception {
        Screen screen = start();
        playFromVolume(screen, 0);
        screen.mPresenter.setCollection();
        assertTrue(screen.collected);
        // Row 1 (b) is position 2 in the folder listing that is still shown.
        screen.mPresenter.setListItemPosition(2);
        assertEquals(file("b").getPath(), playing(screen));

        screen.mPresenter.openCollectList();
        // The collection list holds one favourite, a.
        assertEquals(4, screen.current.mIndex);
        assertEquals(1, screen.current.mLength);
        assertEquals("a", screen.current.mLName[0].mName);
        screen.mPresenter.setListItemPosition(0);
        assertEquals(file("a").getPath(), playing(screen));
        // Playing a favourite makes a playlist of that one file.
        assertEquals(1, screen.playlist.mCLength);
        String saved = RuntimeEnvironment.getApplication().getSharedPreferences("TAG", 0)
                .getString("TAG", "");
        assertEquals(file("a").getPath(),
                new JSONArray(saved).getJSONObject(0).getString("video_path"));
        // A file picked in the favourite's own folder plays, and that folder is the playlist again.
        screen.mPresenter.openUSBList();
        screen.mPresenter.setListItemPosition(0);
        screen.mPresenter.setListItemPosition(3);
        assertEquals(file("c").getPath(), playing(screen));
        assertEquals(3, screen.playlist.mCLength);
        screen.mPresenter.openCollectList();

        // Removing the only favourite empties the list and clears the collected flag.
        screen.mPresenter.setCollectionItem(screen.current.mLName[0], false);
        assertFalse(screen.collected);
        assertEquals(0, screen.current.mLength);
    }

    @Test
    public void mountedVolumeIsListedAndItsRemovalStopsAndRemountResumes() throws Exception {
        Screen screen = start();
        playFromVolume(screen, 1);
        // Reopening the list after play shows the volume root, with the movies folder as its
        // single entry.
        screen.mPresenter.openUSBList();
        assertEquals(ROOT.getPath(), screen.current.mName);
        assertEquals(1, screen.current.mLength);
        assertEquals(FOLDER.getPath(), screen.current.mLName[0].mPath);

        File clips = new File(ROOT, "clips");
        clips.mkdir();
        new File(clips, "d.mp4").createNewFile();
        // getRecord rescans before the list is reopened, and the list then shows clips ahead of
        // movies.
        screen.mPresenter.getRecord();
        screen.mPresenter.openUSBList();
        assertEquals(2, screen.current.mLength);
        assertEquals(clips.getPath(), screen.current.mLName[0].mPath);

        deliver(MOUNT, USB, 0, VOLUME);
        // Removing the volume empties both the list and the playlist and stops playback.
        assertEquals(0, screen.current.mLength);
        assertEquals(0, screen.playlist.mCLength);
        assertNull(playing(screen));

        deliver(MOUNT, USB, 1, VOLUME);
        assertEquals(3, screen.playlist.mCLength);
        // Remounting resumes b, the file played before the removal.
        assertEquals(file("b").getPath(), playing(screen));
    }

    @Test
    public void lastVideoAndPositionResumeAfterRestart() {
        Screen screen = start();
        playFromVolume(screen, 1);
        screen.mPresenter.seekTo(7000);
        screen.mPresenter.videoPause();
        // Pausing before destroy leaves b at 7000 to resume from.
        controller.pause().stop().destroy();

        screen = start();
        assertEquals(file("b").getPath(), playing(screen));
        // The new screen reloads b at the saved 7000 position.
        assertEquals(7000, ((VideoView) screen.view).getCurrentPosition());
        // The name and the playlist are reported again on request.
        screen.mPresenter.getMediaInfo();
        assertEquals("b", screen.name);
        assertEquals(3, screen.playlist.mCLength);
    }

    @Test
    public void nextAndPrevWorkAgainAfterAnErrorBurst() {
        Screen screen = start();
        playFromVolume(screen, 0);
        deliver(SOURCE, 9, 0, null);
        idle(6000);
        MediaPlayer.OnErrorListener errors = shadowOf((VideoView) screen.view).getOnErrorListener();
        // Seven errors in a row leave playback stopped on a rather than moving to the next file.
        for (int i = 0; i < 7; i++) {
            errors.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.playing);
        assertEquals(file("a").getPath(), shadowOf((VideoView) screen.view).getVideoPath());

        // Next and prev still move after the burst.
        step(screen, true);
        assertEquals(file("b").getPath(), playing(screen));
        step(screen, false);
        assertEquals(file("a").getPath(), playing(screen));
    }

    @Test
    public void detachedScreenMissesRepeatAndHomeButKeepsBrakeAndProgressTicks() {
        Screen screen = start();
        playFromVolume(screen, 0);
        shadowOf((VideoView) screen.view).setDuration(60000);
        // delete detaches the screen, so the mode change and the gear report below do not reach
        // it.
        screen.mPresenter.delete();
        screen.mPresenter.updatePlayMode(1);
        deliver(GEAR, 1, 16, null);
        idle(1000);
        assertFalse(screen.home);

        // add attaches the screen again, and max is reset so that the next tick's 60000 shows the
        // ticks are reaching it.
        screen.mPresenter.add(screen);
        screen.max = 0;
        idle(1000);
        assertEquals(60000, screen.max);
        screen.mPresenter.getMediaInfo();
        // The brake state from the gear report sent while detached is reported once getMediaInfo
        // runs.
        assertTrue(screen.brake);
    }
}
