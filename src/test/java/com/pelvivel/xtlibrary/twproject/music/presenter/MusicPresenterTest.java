/*
 * Runs MusicPresenter end to end under Robolectric from two hosts: an activity subclass using
 * Android's MediaPlayer, and a service subclass using the ijk player. The head unit is reached
 * through TWUtil: deliver hands in its messages, and WRITTEN collects what is sent back. Each test
 * begins with newProcess, because the models and the music link sit in statics that would
 * otherwise carry players, views and flags over from earlier tests. Track files are empty, but
 * ShadowMediaPlayer is told each lasts LENGTH ms, so idling the main looper by LENGTH runs a track
 * to its end. open or start must come before any presenter call, and each asynchronous step is
 * followed by idle.
 */
package com.pelvivel.xtlibrary.twproject.music.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemProperties;
import android.tw.john.TWUtil;

import com.pelvivel.xtlibrary.twproject.activity.BaseMusicActivity;
import com.pelvivel.xtlibrary.twproject.activity.BaseMusicService;
import com.pelvivel.xtlibrary.twproject.music.bean.MusicName;
import com.pelvivel.xtlibrary.twproject.music.bean.Record;
import com.pelvivel.xtlibrary.twproject.music.model.MusicIjkModel;
import com.pelvivel.xtlibrary.twproject.music.model.MusicModel;
import com.pelvivel.xtlibrary.twproject.music.utils.TWMusic;
import com.tw.service.xt.TWCommandService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import tv.danmaku.ijk.media.player.tw.TWMediaPlayer;

/**
 * Music as a library user drives it through MusicPresenter, from a music screen (Android's
 * player) and a music service (the ijk player): volumes, lists, playback, favourites, setURL and
 * the resume after a restart. The tracks are short files the Robolectric players are told about.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPresenterTest {

    /**
     * Volume roots under /storage and /mnt/sdcard. The head-unit messages name a volume by its
     * folder name, and tearDown deletes each volume whole.
     */
    private static final File STORAGE = new File("/storage");
    private static final File SD = new File(STORAGE, "xtmusic-sd");
    private static final File SD2 = new File(STORAGE, "xtmusic-sd2");
    private static final File USB = new File(STORAGE, "xtmusic-usb");
    private static final File SDCARD = new File("/mnt/sdcard");
    private static final File INAND = new File(SDCARD, "iNand");
    private static final File ALBUM = new File(SD, "Album");
    /**
     * Duration given to every track file, in ms. Seeks in the tests reach at most 35000, so a
     * track only ends when a test idles for it.
     */
    private static final int LENGTH = 60000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Parent roots this run created, so that tearDown removes only those.
     */
    private final List<File> made = new ArrayList<>();
    private ActivityController<MusicScreen> controller;
    private ServiceController<MusicService> service;
    private MusicScreen screen;

    @Before
    public void setUp() throws Exception {
        // Clearing the statics first means the presenters built later attach to fresh models and a
        // fresh link.
        newProcess();
        TWUtil.WRITTEN.clear();
        // The centre service stand-in takes the presenters' bind.
        Intent centre = new Intent("com.tw.service.xt.aidl").setPackage("com.tw.service.xt");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                centre, new ComponentName("com.tw.service.xt", "Centre"), new TWCommandService());
        // Checked before tracks runs, because mkdirs would create both roots and hide whether they
        // existed before.
        for (File folder : new File[] {STORAGE, SDCARD}) {
            if (!folder.exists()) {
                made.add(folder);
            }
        }
        tracks(ALBUM, "a", "b", "c");
    }

    @After
    public void tearDown() {
        // Walking the screen through pause and stop lets the presenter's onPause run before its
        // onDestroy, the order the hooks expect.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        // Volumes are deleted first, so the roots in made are empty and their delete can succeed.
        for (File volume : new File[] {SD, SD2, USB, INAND}) {
            delete(volume);
        }
        // Removed only if the test made them and nothing else is in them.
        for (File folder : made) {
            folder.delete();
        }
    }

    /** A music screen as a library user writes one: it starts, resumes and ends the presenter. */
    public static class MusicScreen extends BaseMusicActivity {
        /**
         * Each callback stores its argument in one of these package-private fields, which the
         * tests read after idling. playing stays null until the presenter reports a state.
         */
        Boolean playing;
        String path;
        String track;
        Record list;
        boolean collected;
        /**
         * Starts at -9, so any value a test sees came from onShuffleRepeat, which reports -1, 0, 1
         * and 2 in these tests.
         */
        int mode = -9;
        MediaPlayer player;
        boolean mute;

        @Override
        public MusicPresenter getPresenter() {
            return new MusicPresenter(this);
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

        /**
         * On the way down the presenter's hooks run before the superclass ones, mirroring the
         * order on the way up.
         */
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
        public void onPlayingState(Boolean pp) {
            playing = pp;
        }

        @Override
        public void onCurrMediaInfo(String artist, String album, String title, Bitmap art, String apath, String folder, int index) {
            path = apath;
            track = title;
        }

        @Override
        public void onCurrentCList(Record mCList) {
            list = mCList;
        }

        @Override
        public void onIsCollection(boolean isCollection) {
            collected = isCollection;
        }

        @Override
        public void onShuffleRepeat(int state) {
            mode = state;
        }

        @Override
        public void onMediaPlayer(MediaPlayer mediaPlayer) {
            player = mediaPlayer;
        }

        @Override
        public void onMuteState(boolean isMute) {
            mute = isMute;
        }
    }

    /** A background music service as a library user writes one. */
    public static class MusicService extends BaseMusicService {
        Boolean playing;
        String path;
        TWMediaPlayer player;

        @Override
        public MusicPresenter getPresenter() {
            return new MusicPresenter(this);
        }

        /**
         * A service has no resume step, so onCreate calls the presenter's onResume itself to make
         * it active. The ijk player reaches this host through onIjkMediaPlayer, not onMediaPlayer.
         */
        @Override
        public void onCreate() {
            super.onCreate();
            mPresenter.onCreate();
            mPresenter.onResume();
        }

        @Override
        public void onDestroy() {
            mPresenter.onDestroy();
            super.onDestroy();
        }

        @Override
        public void onPlayingState(Boolean pp) {
            playing = pp;
        }

        @Override
        public void onCurrMediaInfo(String artist, String album, String title, Bitmap art, String apath, String folder, int index) {
            path = apath;
        }

        @Override
        public void onIjkMediaPlayer(TWMediaPlayer mediaPlayer) {
            player = mediaPlayer;
        }
    }

    /**
     * The models, their views and the shared music link are kept in statics, which live on between
     * tests; a new process starts them afresh.
     */
    private static void newProcess() throws Exception {
        // Clears each model's singleton, link and list of registered views. Then TWMusic's shared
        // link held in TWCommandHolder.mTW is reset in place rather than replaced: that object
        // takes every non-final instance field of a newly built TWMusic.
        for (Class<?> model : new Class<?>[] {MusicModel.class, MusicIjkModel.class}) {
            field(model, "musicModel").set(null, null);
            field(model, "mTW").set(null, null);
            ((List<?>) field(model, "musicModelViews").get(null)).clear();
        }
        Constructor<TWMusic> create = TWMusic.class.getDeclaredConstructor(int.class);
        create.setAccessible(true);
        TWMusic fresh = create.newInstance(3);
        Object link = field(Class.forName(TWMusic.class.getName() + "$TWCommandHolder"), "mTW").get(null);
        for (Field f : TWMusic.class.getDeclaredFields()) {
            if (Modifier.isFinal(f.getModifiers())) {
                continue;
            }
            f.setAccessible(true);
            if (!Modifier.isStatic(f.getModifiers())) {
                f.set(link, f.get(fresh));
            } else if (f.getType() == int.class) {
                f.setInt(null, 0);
            } else {
                f.set(null, null);
            }
        }
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Makes empty files the players are told are tracks of LENGTH ms. */
    private static void tracks(File folder, String... names) throws Exception {
        folder.mkdirs();
        for (String name : names) {
            File file = new File(folder, name + ".mp3");
            file.createNewFile();
            // The second MediaInfo argument is a preparation delay of 0, so a prepare completes as
            // soon as the looper runs. Only paths registered here or through addException are
            // known to the player.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                    new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
        }
    }

    private static void delete(File file) {
        // Deletes depth first, because File.delete fails on a folder that still holds entries. A
        // missing file gives listFiles null, and its delete just returns false.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                delete(f);
            }
        }
        file.delete();
    }

    private static String track(String name) {
        return new File(ALBUM, name + ".mp3").getPath();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs whatever falls due. idle(0) runs only
        // what is already queued, which is how posted player callbacks reach the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the screen; the head unit answers that music is the source. */
    private MusicPresenter open() {
        // setup takes the activity through create, start and resume, so the presenter's onCreate
        // and onResume have both run before the 0x301 message arrives.
        controller = Robolectric.buildActivity(MusicScreen.class).setup();
        screen = controller.get();
        TWUtil.deliver(0x301, 3, 0, null);
        idle(0);
        return screen.mPresenter;
    }

    /** Opens the screen, and the head unit reports the SD card. */
    private MusicPresenter start() {
        MusicPresenter presenter = open();
        // arg1 picks the volume kind, as the tests use it: 1 for SD cards, 2 for USB, and 3 for
        // iNand, which is sent with no name. arg2 1 reports the volume mounted; the volume test
        // sends 0 to take one away.
        TWUtil.deliver(0x9e1f, 1, 1, SD.getName());
        idle(0);
        return presenter;
    }

    /** Plays a track of the SD card's Album folder as a user picks it from the lists. */
    private static void playFromSd(MusicPresenter presenter, int row) {
        // Position 0 of the SD list opens Album, the only folder on SD. Inside a folder list,
        // track rows start at position 1, so row 0 is track a.
        presenter.openSDList();
        presenter.setListItemPosition(0);
        presenter.setListItemPosition(row + 1);
        idle(0);
    }

    private static boolean written(String command) {
        // WRITTEN holds each command as comma-joined fields, with codes in decimal, so 0x9e11
        // appears as 40465.
        return TWUtil.WRITTEN.contains(command);
    }

    @Test
    public void androidPlayerPlaysPausesStepsAndSeeks() {
        MusicPresenter presenter = start();
        playFromSd(presenter, 0);
        assertEquals(track("a"), screen.path);
        assertTrue(screen.playing);
        // The music source is asked for (0x9e11); the title goes to the MCU with the playing bit.
        assertTrue(written("40465,192,3"));
        assertTrue(written("40704,3,128,a"));

        presenter.musicPause();
        idle(0);
        assertFalse(screen.playing);
        presenter.musicPlay();
        presenter.nextMusic();
        idle(0);
        assertEquals(track("b"), screen.path);
        presenter.prevMusic();
        idle(0);
        assertEquals(track("a"), screen.path);

        // fwd moves on 15 s and rew moves back 10 s: 20000 becomes 35000, then 25000, and playback
        // carries on through both.
        presenter.seekTo(20000);
        idle(0);
        presenter.setfwd();
        idle(0);
        assertEquals(35000, screen.player.getCurrentPosition());
        presenter.setrew();
        idle(0);
        assertEquals(25000, screen.player.getCurrentPosition());
        assertTrue(screen.player.isPlaying());
    }

    private static int views(Class<?> model) throws Exception {
        // Counts the views registered in a model's static list. A host that is registered twice,
        // or never unregistered, raises the count above 1.
        return ((List<?>) field(model, "musicModelViews").get(null)).size();
    }

    @Test
    public void ijkPlayerPlaysWhenMediaTypeIs1() throws Exception {
        // With this property at 1 the presenter plays through the ijk player, which the service
        // receives in onIjkMediaPlayer.
        SystemProperties.set("persist.media.type", "1");
        service = Robolectric.buildService(MusicService.class).create();
        MusicService music = service.get();
        // There is no open or start helper for a service, so the source and SD messages are
        // delivered by hand and run by one idle.
        TWUtil.deliver(0x301, 3, 0, null);
        TWUtil.deliver(0x9e1f, 1, 1, SD.getName());
        idle(0);
        playFromSd(music.mPresenter, 0);
        assertEquals(track("a"), music.path);
        assertTrue(music.player.isPlaying());
        assertTrue(written("40704,3,128,a"));

        music.mPresenter.nextMusic();
        idle(0);
        assertEquals(track("b"), music.path);
        music.mPresenter.seekTo(20000);
        idle(0);
        music.mPresenter.setfwd();
        idle(0);
        assertEquals(35000, music.player.getCurrentPosition());
        // From 35000 ms, the remaining 25 s of b run out inside this 60 s idle, so play moves on
        // to c.
        idle(LENGTH);
        assertEquals(track("c"), music.path);
        music.mPresenter.musicPause();
        idle(0);
        assertFalse(music.playing);

        // Stopped within 1.5 s of a setURL and started again: nothing is left to run, one view.
        music.mPresenter.setURL(track("a"));
        service.destroy();
        idle(1500);
        service = Robolectric.buildService(MusicService.class).create();
        assertEquals(1, views(MusicIjkModel.class));
    }

    @Test
    public void favouritesAreKeptListedPlayedAndRemoved() throws Exception {
        MusicPresenter presenter = start();
        playFromSd(presenter, 0);
        // Marks the playing track, a, as a favourite; the second call below marks b.
        presenter.setCollection();
        assertTrue(screen.collected);
        playFromSd(presenter, 1);
        presenter.setCollection();

        // Kept over a restart; a favourite whose file is gone is dropped.
        controller.pause().stop().destroy();
        // Deleting a between the two processes is what makes the restored favourites drop it,
        // leaving only b.
        new File(track("a")).delete();
        newProcess();
        presenter = start();
        presenter.openCollectList();
        assertEquals(1, screen.list.mLength);
        assertEquals(track("b"), screen.list.mLName[0].mPath);

        // In the favourites list, rows are tracks from position 0, unlike a folder list.
        presenter.setListItemPosition(0);
        idle(0);
        assertEquals(track("b"), screen.path);
        assertTrue(screen.playing);
        assertTrue(screen.collected);
        // Passing false removes b. The flag and the open favourites list both update at once, with
        // no idle.
        presenter.setCollectionItem(new MusicName("b", track("b")), false);
        assertFalse(screen.collected);
        assertEquals(0, screen.list.mLength);
    }

    @Test
    public void setURLPlaysTheFileWithItsFolderAsPlaylist() throws Exception {
        File folder = tmp.newFolder("Songs");
        tracks(folder, "x", "y", "z");
        MusicPresenter presenter = open();
        presenter.setURL(new File(folder, "y.mp3").getPath());
        // setURL acts after a delay; 1500 ms of idling covers it. The file's folder then becomes
        // the play list of three tracks.
        idle(1500);
        assertEquals(new File(folder, "y.mp3").getPath(), screen.path);
        assertTrue(screen.playing);
        assertEquals(3, screen.list.mLength);

        // next follows folder order, from y to z.
        presenter.nextMusic();
        idle(0);
        assertEquals(new File(folder, "z.mp3").getPath(), screen.path);

        // A file with no extension matches no row, so the first track plays.
        File notes = new File(folder, "notes");
        notes.createNewFile();
        presenter.setURL(notes.getPath());
        idle(1500);
        assertEquals(new File(folder, "x.mp3").getPath(), screen.path);
    }

    @Test
    public void screenClosedWithinSetURLsDelayLeavesNothingToRunAndReopensWithOneView() throws Exception {
        MusicPresenter presenter = start();
        playFromSd(presenter, 1);
        // c is asked for, but the screen closes before setURL's delay ends, so c never plays.
        presenter.setURL(track("c"));
        controller.pause().stop().destroy();
        idle(1500);
        // The reopened screen shows b, the last track played, and only the new screen is
        // registered with MusicModel.
        open().getMediaInfo();
        assertEquals(track("b"), screen.path);
        assertEquals(1, views(MusicModel.class));
    }

    @Test
    public void volumesMountedAndRemovedChangeTheListsAndResumeTheTrack() throws Exception {
        // Each extra volume holds one folder with one track, so that folder is the first row of
        // its list.
        tracks(new File(SD2, "More"), "e");
        tracks(new File(USB, "Live"), "d");
        tracks(new File(INAND, "Tunes"), "f");
        MusicPresenter presenter = start();
        // SD2 arrives as a second SD-kind card, USB as kind 2, and iNand as kind 3.
        TWUtil.deliver(0x9e1f, 1, 1, SD2.getName());
        TWUtil.deliver(0x9e1f, 2, 1, USB.getName());
        TWUtil.deliver(0x9e1f, 3, 1, null);
        idle(0);
        // Row 2 is c. It is paused at 30000 ms for the resume checked at the end.
        playFromSd(presenter, 2);
        presenter.seekTo(30000);
        idle(0);
        presenter.musicPause();

        // A second press of SD shows the next card. A card going while its list or one of its
        // folders is on screen leaves the empty list of its kind there.
        presenter.openSDList();
        // The second card's list is named by its full path. Position 0 then opens its folder,
        // More.
        assertEquals(SD2.getPath(), screen.list.mName);
        presenter.setListItemPosition(0);
        assertEquals("More", screen.list.mName);
        TWUtil.deliver(0x9e1f, 1, 0, SD2.getName());
        idle(0);
        assertEquals("SD", screen.list.mName);
        assertEquals(0, screen.list.mLength);
        presenter.openUSBList();
        assertEquals("Live", screen.list.mLName[0].mName);
        TWUtil.deliver(0x9e1f, 2, 0, USB.getName());
        idle(0);
        assertEquals("USB", screen.list.mName);
        presenter.openiNandList();
        assertEquals("Tunes", screen.list.mLName[0].mName);
        // iNand's removal carries no name, just as its mount did.
        TWUtil.deliver(0x9e1f, 3, 0, null);
        idle(0);
        assertEquals(0, screen.list.mLength);

        // The card with the paused track goes and comes back: the track goes on where it stopped.
        TWUtil.deliver(0x9e1f, 1, 0, SD.getName());
        TWUtil.deliver(0x9e1f, 1, 1, SD.getName());
        idle(0);
        assertTrue(screen.playing);
        assertEquals(track("c"), screen.path);
        assertEquals(30000, screen.player.getCurrentPosition());
    }

    @Test
    public void lastTrackResumedAfterRestart() throws Exception {
        MusicPresenter presenter = start();
        playFromSd(presenter, 1);
        // Mode 1, track b, position 30000 and the paused state are all expected back after
        // newProcess and a new screen.
        presenter.updatePlayMode(1);
        presenter.seekTo(30000);
        idle(0);
        presenter.musicPause();
        controller.pause().stop().destroy();

        newProcess();
        presenter = open();
        // getMediaInfo brings the restored track to the screen without starting it.
        presenter.getMediaInfo();
        assertEquals(track("b"), screen.path);
        assertFalse(screen.playing);
        assertEquals(1, screen.mode);
        assertEquals(30000, screen.player.getCurrentPosition());
        presenter.musicPlay();
        idle(0);
        assertTrue(screen.playing);
        // The restored play list is the whole Album folder: three tracks.
        presenter.openPlayList();
        assertEquals(3, screen.list.mCLength);
    }

    @Test
    public void repeatModesChooseTheNextTrack() {
        MusicPresenter presenter = start();
        playFromSd(presenter, 2);
        // -1 is the mode with none chosen. Here next on the last track, c, stays on c and stops.
        assertEquals(-1, screen.mode);
        presenter.nextMusic();
        idle(0);
        assertEquals(track("c"), screen.path);
        assertFalse(screen.playing);

        // Mode 1 repeats: next replays c and keeps playing.
        presenter.updatePlayMode(1);
        presenter.musicPlay();
        presenter.nextMusic();
        idle(0);
        assertEquals(track("c"), screen.path);
        assertTrue(screen.playing);

        // Mode 0 wraps both ways: next goes from c to a, and prev from a back to c.
        presenter.updatePlayMode(0);
        presenter.nextMusic();
        idle(0);
        assertEquals(track("a"), screen.path);
        presenter.prevMusic();
        idle(0);
        assertEquals(track("c"), screen.path);
    }

    @Test
    public void shufflePlaysEveryTrackOnceOutOfOrder() throws Exception {
        File folder = tmp.newFolder("Many");
        List<String> inOrder = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            // i % 12 names the last file t00, so inOrder runs t01 to t11 and then t00. Those are
            // the twelve tracks that follow t00 when the folder is walked by name.
            String name = String.format("t%02d", i % 12);
            tracks(folder, name);
            inOrder.add(new File(folder, name + ".mp3").getPath());
        }
        MusicPresenter presenter = open();
        // Starting on t00 means twelve nexts should cover all twelve tracks. Twelve paths whose
        // set has twelve members proves that none repeats.
        presenter.setURL(new File(folder, "t00.mp3").getPath());
        idle(1500);
        presenter.updatePlayMode(2);
        assertEquals(2, screen.mode);
        List<String> played = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            presenter.nextMusic();
            idle(0);
            played.add(screen.path);
        }
        // Folder order would come back with a chance of one in 11!.
        assertEquals(new HashSet<>(inOrder), new HashSet<>(played));
        assertFalse(inOrder.equals(played));
    }

    @Test
    public void trackEndGoesOnAndUnplayableFileIsSkipped() throws Exception {
        // b1.mp3 sorts between b and c by name. Setting it as the data source throws, so when b
        // ends the player has to skip it and land on c.
        File broken = new File(ALBUM, "b1.mp3");
        broken.createNewFile();
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getPath()), new IOException("bad"));
        MusicPresenter presenter = start();
        playFromSd(presenter, 1);
        idle(LENGTH);
        assertEquals(track("c"), screen.path);
        assertTrue(screen.playing);
    }

    @Test
    public void progressAndId3GoToTheMcu() throws Exception {
        // The retriever shadow serves these tags for track a's path. Each tag is expected at the
        // MCU as GBK bytes, and the title replaces the file name in the 40704 command.
        ShadowMediaMetadataRetriever.addMetadata(track("a"), MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/mpeg");
        ShadowMediaMetadataRetriever.addMetadata(track("a"), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann");
        ShadowMediaMetadataRetriever.addMetadata(track("a"), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Hits");
        ShadowMediaMetadataRetriever.addMetadata(track("a"), MediaMetadataRetriever.METADATA_KEY_TITLE, "Song");
        MusicPresenter presenter = start();
        // The MCU answers that it takes GBK text.
        TWUtil.deliver(0x510, 0xff, 0, new byte[] {4});
        idle(0);
        playFromSd(presenter, 0);
        // Runs what the presenter queues in the first 200 ms after play starts.
        idle(200);
        assertTrue(written(id3(0x02, "Ann")));
        assertTrue(written(id3(0x12, "Hits")));
        assertTrue(written(id3(0x22, "Song")));
        assertTrue(written("40704,3,128,Song"));
        Intent info = null;
        // The last matching broadcast is kept, so the check is on the title sent most recently.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.tw.music.info".equals(sent.getAction())) {
                info = sent;
            }
        }
        assertEquals("Song", info.getStringExtra("musicTitle"));

        // The next tick, 1 s after the start: 30.8 s of 60 s played.
        presenter.seekTo(30000);
        idle(800);
        assertTrue(written("media,1,1,3,30,51"));
        assertTrue(written("40704,3,179"));
    }

    private static String id3(int code, String text) throws Exception {
        // Builds the string WRITTEN records for a byte payload: 1296 (0x510 in decimal), the tag
        // code, the byte count, then Arrays.toString of the bytes. For Ann the count is 3.
        byte[] data = text.getBytes("GBK");
        return "1296," + code + "," + data.length + "," + Arrays.toString(data);
    }

    @Test
    public void headUnitCommandsDriveThePlayer() {
        MusicPresenter presenter = start();
        playFromSd(presenter, 0);
        // 0x9e03 with arg1 1 toggles: the first pauses, and the second plays again. arg1 3 then
        // steps on to b.
        TWUtil.deliver(0x9e03, 1, 0, null);
        idle(0);
        assertFalse(screen.playing);
        TWUtil.deliver(0x9e03, 1, 0, null);
        TWUtil.deliver(0x9e03, 3, 0, null);
        idle(0);
        assertTrue(screen.playing);
        assertEquals(track("b"), screen.path);
        // arg1 7 leaves the player's left volume at 0.5.
        TWUtil.deliver(0x9e03, 7, 0, null);
        idle(0);
        assertEquals(0.5f, shadowOf(screen.player).getLeftVolume(), 0f);

        // Another source takes over: music pauses and ignores steps.
        TWUtil.deliver(0x301, 1, 0, null);
        idle(0);
        assertFalse(screen.playing);
        // While another source holds the unit, nextMusic does nothing, so b stays.
        presenter.nextMusic();
        idle(0);
        assertEquals(track("b"), screen.path);

        // 0x203 with the top bit of arg1 set reports mute. setMuteState then sends its own
        // command, recorded as 513,2,3,null.
        TWUtil.deliver(0x203, 0x80000000, 0, null);
        idle(0);
        assertTrue(screen.mute);
        presenter.setMuteState();
        assertTrue(written("513,2,3,null"));
    }
}
