/*
 * Drives audio playback through one shared model: a TWMediaPlayer plays files picked from the
 * record lists held in the static TWMusic object mTW, and each change of player state goes both to
 * the registered MusicModelView listeners and, through mTW.write and mTW.media, out of the app.
 * All timed work runs on one Handler, which is registered with mTW: a progress tick every second
 * while playing, queued NEXT and PREV steps, and incoming messages for source changes, remote
 * commands and storage mounts. A track is chosen in setListItemPosition or seturl, which call
 * toRPlaylist and then current(). current() walks the play order mRPlaylist and calls play(), and
 * play() runs playMusic(), which calls retriever() and notifyChange() to refresh tags, art and
 * views. onCreate must run before any other call because it opens mTW and builds the player;
 * onDestory releases both and clears the views, and saveData stores path, index, position and mode
 * in preferences.
 */
package com.pelvivel.xtlibrary.twproject.music.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.pelvivel.xtlibrary.twproject.music.bean.MusicName;
import com.pelvivel.xtlibrary.twproject.music.bean.Record;
import com.pelvivel.xtlibrary.twproject.music.utils.CollectionUtils;
import com.pelvivel.xtlibrary.twproject.music.utils.SPUtils;
import com.pelvivel.xtlibrary.twproject.music.utils.TWMusic;
import com.pelvivel.xtlibrary.twproject.music.view.MusicModelView;
import com.pelvivel.xtlibrary.twproject.presenter.BasePresenter;
import com.pelvivel.xtlibrary.twproject.utils.MediaScan;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.tw.TWMediaPlayer;

/**
 * Music model backed by a TWMediaPlayer. Most of its state lives in the static mTW and the static
 * view list, so it is shared by whatever holds the instance returned from getInstant.
 */
public class MusicIjkModel<P extends BasePresenter> extends BaseMusicMode {

    private static final String TAG = "MusicModel";
    /**
     * Handler message codes: the 0xff codes are queued by this class itself, while RETURN_MOVIE,
     * RETURN_MOUNT and 0x0301 are handled when they arrive from outside.
     */
    private static final int PROGRESS = 0xff01;
    private static final int NEXT = 0xff02;
    private static final int PREV = 0xff03;
    private static final int RETURN_MOVIE = 0x9e03;
    private static final int UPDATE_VIEW = 0x9e06;
    private static final int RETURN_MOUNT = 0x9e1f;
    private static final int UPDATE_INAND_FILRS = 0xff05;

    private static final String MUSIC_INFO = "com.tw.music.info";
    /**
     * Shared across onCreate calls: it is opened only while null, and it is nulled again in
     * onDestory.
     */
    private static TWMusic mTW = null;

    private int mHintsLength = 7;
    private boolean isError = false;
    private long[] mHints = new long[mHintsLength];
    /**
     * Play state last reported to the views, so the progress tick sends onPlayingState only when
     * that state flips.
     */
    private boolean CurrPlayStart = false;
    private Context mContext;
    /**
     * Chooses the mount roots in RETURN_MOUNT: true gives "/mnt/..." and "/mnt/usbhost/...", false
     * gives "/storage/...".
     */
    public static boolean mSDKINTisL = false;
    public TWMediaPlayer mMediaPlayer;
    /**
     * Static list, so views outlive any single model call; every notify loop walks all of it.
     */
    private static ArrayList<MusicModelView> musicModelViews = new ArrayList<>();

    private static MusicIjkModel musicModel = null;

    /**
     * Creates the single instance on the first call and reuses it on later calls; the constructor
     * is private, so this is the only way in.
     */
    public static MusicIjkModel getInstant() {
        if (musicModel == null) {
            musicModel = new MusicIjkModel();
        }
        return musicModel;
    }

    /**
     * Appends without checking for duplicates, so a view added twice gets every callback twice;
     * onDestory empties the list.
     */
    @Override
    public void setmMsuicModelView(MusicModelView musicPresenter) {
        musicModelViews.add(musicPresenter);
    }

    /**
     * At the end of a track, nextMusic queues a NEXT step. That step only advances when
     * mTW.mSource is 3.
     */
    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            nextMusic();
        }
    };

    /**
     * Restarts playback when mMediaPlayer.noError accepts the error. It returns true every time,
     * even when noError throws, so the error is reported as handled.
     */
    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            try {
                if (mMediaPlayer.noError(mp, what, extra)) {
                    playMusic();
                }
            } catch (Exception e) {
            }
            return true;
        }
    };

    /**
     * Loads the saved collection into mTW.mLikeMusic, replaces any earlier player with a new one
     * that has both listeners attached, and, when a last path is known, loads it and seeks to
     * mTW.mCurrentPos without starting playback.
     */
    @Override
    public void onCreate(Context context, boolean sdkisL, boolean isIjkMode) {
        mContext = context;
        // A second onCreate keeps the existing mTW and its handler registration and only refreshes
        // the fields below.
        if (mTW == null) {
            mTW = TWMusic.open(sdkisL, isIjkMode, mContext);
            mTW.addHandler(TAG, mHandler);
        }
        mSDKINTisL = sdkisL;
        CollectionUtils.getCollectionMusicList(mContext, mTW.mLikeMusic);
        // The old player is released before it is replaced, so two players never hold the output
        // at once.
        if (mMediaPlayer != null) {
            mMediaPlayer.release(true);
        }
        mMediaPlayer = new TWMediaPlayer(mContext);
        mMediaPlayer.setOnCompletionListener(completionListener);
        mMediaPlayer.setOnErrorListener(errorListener);
        if (TWMusic.mCurrentAPath != null) {
            mMediaPlayer.setMPPath(TWMusic.mCurrentAPath);
            seekTo(mTW.mCurrentPos);
        }
    }

    /**
     * Runs on the looper of the thread that built the model. Any exception is logged and
     * swallowed, so a bad message cannot reach the looper.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        @SuppressLint("SdCardPath")
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case PROGRESS: {
                        // While paused or stopped only the reschedule at the end runs, so the
                        // one-second loop keeps going until pauseMusic or stopMusic removes it.
                        if (isPlaying()) {
                            int duration = mMediaPlayer.getDuration();
                            int currentPosition = mMediaPlayer.getCurrentPosition();
                            mTW.mCurrentPos = currentPosition;
                            // Negative values from the player are clamped to 0 before any
                            // arithmetic.
                            if (duration < 0) {
                                duration = 0;
                            }
                            if (currentPosition < 0) {
                                currentPosition = 0;
                            }
                            // A position past the duration skips this whole report; the next tick
                            // is still queued.
                            if (currentPosition > duration) {
                                mHandler.removeMessages(PROGRESS);
                                mHandler.sendEmptyMessageDelayed(PROGRESS, 1000);
                                return true;
                            }
                            int scurrenttime;
                            int mcurrenttime;
                            int hcurrenttime;
                            // Splits milliseconds into h:m:s. For example, 3,725,000 ms gives 3725
                            // s, 62 min and 1 h, then 5 s, 2 min and 1 h after the modulos.
                            scurrenttime = currentPosition / 1000;
                            mcurrenttime = scurrenttime / 60;
                            hcurrenttime = mcurrenttime / 60;
                            scurrenttime = scurrenttime % 60;
                            mcurrenttime = mcurrenttime % 60;
                            hcurrenttime = hcurrenttime % 24;

                            mTW.mCurrentPos = currentPosition;
                            // Read before CurrPlayStart is updated, so the views get
                            // onPlayingState only on the tick where the state changed.
                            boolean stateChanged = CurrPlayStart != isPlaying();
                            CurrPlayStart = isPlaying();
                            for (MusicModelView musicModelView : musicModelViews) {
                                musicModelView.onProgressBar(mTW.mCurrentPos, duration);

                                if (stateChanged) {
                                    musicModelView.onPlayingState(isPlaying());
                                }

                            }
                            int progress;
                            // Whole percent, 0 when the duration is unknown. For example, 50,000
                            // of 200,000 ms gives 25.
                            progress = duration > 0 ? currentPosition * 100 / duration : 0;
                            // Sends the 1-based track number, the playlist length, the packed time
                            // (hours << 16 | minutes << 8 | seconds, so 1:02:05 becomes 66053) and
                            // the percent.
                            mTW.media(1, mTW.mCurrentIndex + 1, mTW.mPlaylistRecord.mCLength, (hcurrenttime << 16) | (mcurrenttime << 8) | scurrenttime, progress);
                            // The low 7 bits carry the percent and bit 0x80 carries the playing
                            // flag. For example, 25% while playing gives 153. The same value goes
                            // out under two codes.
                            mTW.write(0x9f00, 3, (progress & 0x007f) | (isPlaying() ? 0x80 : 0x00));
                            mTW.write(0x0303, 3, (progress & 0x007f) | (isPlaying() ? 0x80 : 0x00));
                        }
                        mHandler.removeMessages(PROGRESS);
                        mHandler.sendEmptyMessageDelayed(PROGRESS, 1000);
                        break;
                    }
                    case NEXT:
                        // Queued steps are acted on only while mTW.mSource is 3. Otherwise they
                        // are dropped and the track stays put.
                        if (mTW.mSource == 3) {
                            _next();
                        }
                        break;
                    case PREV:
                        if (mTW.mSource == 3) {
                            _prev();
                        }
                        break;
                    case 0x0301:
                        // Only the low byte of arg1 is kept. Moving off source 3 pauses playback,
                        // and the saved position stays for a later resume.
                        mTW.mSource = (msg.arg1 & 0xff);
                        if (mTW.mSource != 3 && isPlaying()) {
                            pauseMusic();
                        }
                        break;
                    case RETURN_MOVIE: {
                        // arg1 picks a command: 1 toggles play and pause, 2 saves, 3 and 4 step, 5
                        // plays only if paused, 6 pauses and saves, 7 and 8 lower or restore the
                        // volume, 9 skips forward and 10 skips back.
                        switch (msg.arg1) {
                            case 1:
                                if (isPlaying()) {
                                    pauseMusic();
                                } else {
                                    playMusic();
                                }
                                break;
                            case 2:
                                saveData();
                                break;
                            case 3:
                                nextMusic();
                                break;
                            case 4:
                                prevMusic();
                                break;
                            case 5:
                                if (!isPlaying()) {
                                    playMusic();
                                }
                                break;
                            case 6:
                                if (isPlaying()) {
                                    pauseMusic();
                                }
                                saveData();
                                break;
                            case 7:
                                duck(true);
                                break;
                            case 8:
                                duck(false);
                                break;
                            case 9:
                                setfwd();
                                break;
                            case 0xa:
                                setrew();
                                break;
                        }
                        break;
                    }
                    case UPDATE_VIEW:
                        mHandler.removeMessages(UPDATE_VIEW);
                        updateInfo();
                        break;
                    case RETURN_MOUNT: {
                        String media = null;

                        // arg1 gives the storage kind (1, 2 or 3) and arg2 gives the event: 0
                        // drops the records under that mount, and any other value adds them or
                        // loads them again.
                        switch (msg.arg1) {
                            case 1: {
                                if (mSDKINTisL) {
                                    // msg.obj is the mount name. With mSDKINTisL set, an object
                                    // "X" becomes "/mnt/X"; otherwise it becomes "/storage/X".
                                    media = "/mnt/" + msg.obj;
                                } else {
                                    media = "/storage/" + msg.obj;
                                }
                                if (msg.arg2 == 0) {
                                    mTW.removeRecordSD(media);
                                } else {
                                    mTW.addRecordSD(media);
                                }
                                break;
                            }
                            case 2:
                                if (mSDKINTisL) {
                                    media = "/mnt/usbhost/" + msg.obj;
                                } else {
                                    media = "/storage/" + msg.obj;
                                }
                                if (msg.arg2 == 0) {
                                    mTW.removeRecordUSB(media);
                                } else {
                                    mTW.addRecordUSB(media);
                                }
                                break;
                            case 3: {
                                // The internal store always uses one fixed path, whatever
                                // mSDKINTisL is.
                                media = "/mnt/sdcard/iNand";
                                if (msg.arg2 == 0) {
                                    mTW.mMediaRecord.clearRecord();
                                } else {
                                    mTW.loadVolume(mTW.mMediaRecord, media);
                                }
                                break;
                            }
                        }
                        if (TWMusic.mCurrentPath != null) {
                            // When a mount that holds the current track's folder comes back while
                            // nothing plays and getService() returns 3, the track is loaded again
                            // and resumed at the saved position with full volume.
                            if (TWMusic.mCurrentPath.startsWith(media)) {
                                if (msg.arg2 != 0 && !isPlaying() && mTW.getService() == 3) {
                                    if (!isPlaying()) {
                                        mMediaPlayer.setMPPath(TWMusic.mCurrentAPath);
                                        seekTo(mTW.mCurrentPos);
                                        playMusic();
                                    }
                                    duck(false);
                                }
                            }
                        }
                        // Views get the current list after every mount event, as its contents may
                        // have changed.
                        for (MusicModelView musicModelView : musicModelViews) {
                            musicModelView.onCurrentCList(mTW.mCList);
                        }
                        break;
                    }
                    case UPDATE_INAND_FILRS: {
                        // Scheduled by updateInandFiles, so it runs about five seconds after a
                        // media scan of the internal store finishes.
                        mTW.loadVolume(mTW.mMediaRecord, "/mnt/sdcard/iNand");
                        for (MusicModelView musicModelView : musicModelViews) {
                            musicModelView.onCurrentCList(mTW.mCList);
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                Log.i(TAG, "" + e.toString());
            }
            // Returning false lets Handler.handleMessage run as well, which does nothing for this
            // plain Handler.
            return false;
        }
    });

    /**
     * Persists playback state and the collection before calling requestService(131).
     */
    @Override
    public void onPause() {
        saveData();
        CollectionUtils.saveCollectionMusicList(mContext, mTW.mLikeMusic);
        mTW.requestService(131);
    }

    /**
     * Reloads the collection, which may have changed while paused, and restores full volume before
     * calling requestService(3) and sending the 0x0301 write.
     */
    @Override
    public void onResume() {
        CollectionUtils.getCollectionMusicList(mContext, mTW.mLikeMusic);
        duck(false);
        mTW.requestService(3);
        mTW.write(0x0301, 0xff);
    }

    @Override
    public void onDestory() {
        // Runs first, while mContext and mTW are still set; it reads both.
        saveData();
        // Pending ticks and the delayed ID3 and setURL runs go too, as they read mTW.
        mHandler.removeCallbacksAndMessages(null);
        // The views go with the model; the next onCreate registers its view again.
        musicModelViews.clear();
        // The player is released and set to null, so any later call that uses it needs a new
        // onCreate first.
        mMediaPlayer.release(true);
        mMediaPlayer = null;
        mTW.removeHandler(TAG);
        mTW.requestSource(false);
        mTW.close();
        // Setting mTW to null makes the next onCreate open a new TWMusic instance.
        mTW = null;
    }

    @Override
    public void seekTo(int msec) {
        mMediaPlayer.seekTo(msec);
    }

    /**
     * Maps the UI mode to the shuffle and repeat pair: 0 gives (0, 1), 1 gives (0, 2) and 2 gives
     * (1, 1). getShuffleRepeat maps the pair back. Other values change nothing but still notify
     * the views.
     */
    @Override
    public void onShowRepeat(int repeat) {
        switch (repeat) {
            case 0:
                mTW.mShuffle = 0;
                mTW.mRepeat = 1;
                // Each mode also calls toRPlaylist with the current index, so mRPlaylist is
                // rebuilt around the playing track.
                mTW.toRPlaylist(mTW.mCurrentIndex);
                break;
            case 1:
                mTW.mShuffle = 0;
                mTW.mRepeat = 2;
                mTW.toRPlaylist(mTW.mCurrentIndex);
                break;
            case 2:
                mTW.mShuffle = 1;
                mTW.mRepeat = 1;
                mTW.toRPlaylist(mTW.mCurrentIndex);
                break;
        }
        for (MusicModelView musicModelView : musicModelViews) {
            musicModelView.onShuffleRepeat(getShuffleRepeat());
        }
    }

    /**
     * Plays mPlaylistRecord entry mCurrentIndex from msec. It returns false without touching the
     * player when the index is outside 0..mCLength-1, which lets current() try the next slot.
     */
    private boolean play(int msec) {
        if (mTW.mCurrentIndex > -1 && mTW.mCurrentIndex < mTW.mPlaylistRecord.mCLength) {
            TWMusic.mCurrentAPath = mTW.mPlaylistRecord.mLName[mTW.mCurrentIndex].mPath;
            mMediaPlayer.setMPPath(TWMusic.mCurrentAPath);
            playMusic();
            // The seek comes after playMusic, so a non-zero msec resumes mid-track in the newly
            // loaded file.
            seekTo(msec);
            saveData();
            return true;
        }
        return false;
    }

    /**
     * Each start resets the progress loop to a first tick after 1.5 s, then reads the tags and
     * pushes the new state.
     */
    @Override
    public void playMusic() {
        if (mTW != null) {
            mTW.requestSource(true);
        }
        mMediaPlayer.start();
        mHandler.removeMessages(PROGRESS);
        mHandler.sendEmptyMessageDelayed(PROGRESS, 1500);
        // retriever runs here on the caller's thread, so the tag read and the cover decode happen
        // before the views hear of the new track.
        retriever(TWMusic.mCurrentAPath);
        notifyChange();
    }

    @Override
    public void pauseMusic() {
        // The position is stored before pausing so that saveData and a later seekTo resume from
        // here.
        mTW.mCurrentPos = mMediaPlayer.getCurrentPosition();
        mMediaPlayer.pause();
        mHandler.removeMessages(PROGRESS);
        notifyChange();
    }

    /**
     * Clears the tag names but not mAlbumArt, so the last cover stays until the next retriever
     * call.
     */
    private void stopMusic() {
        mMediaPlayer.stopPlayback();
        mHandler.removeMessages(PROGRESS);
        mTW.ArtistName = null;
        mTW.AlbumName = null;
        mTW.TrackName = null;
        notifyChange();
    }

    /**
     * Walks the play order mRPlaylist from mCurrentRIndex, backwards when prev is true, and plays
     * the first entry play() accepts. With repeat on it wraps around once; if nothing plays it
     * stops and clamps mCurrentRIndex to a valid slot. msec is used only for the first try.
     */
    private void current(int msec, boolean prev) {
        // Locks on mTW so that two walks cannot interleave their updates of mCurrentIndex and
        // mCurrentRIndex.
        synchronized (mTW) {
            int i;
            int[] rplaylist = mTW.mRPlaylist;
            if (rplaylist != null) {
                int length = rplaylist.length;
                if (length > 0) {
                    int rindex = mTW.mCurrentRIndex;
                    if (prev) {
                        // A prev step from slot 0 leaves rindex at -1. Then the first loop is
                        // skipped and, with repeat on, the wrap loop tries from the last slot
                        // down.
                        if (rindex < -1) {
                            rindex = -1;
                        }
                        for (i = rindex; i > -1; i--) {
                            mTW.mCurrentIndex = rplaylist[i];
                            if (play(msec)) {
                                mTW.mCurrentRIndex = i;
                                // Only the first entry tried starts at msec; every later try
                                // starts at 0.
                                msec = 0;
                                break;
                            }
                            msec = 0;
                        }
                        // i is -1 only when the downward loop found nothing playable.
                        if (mTW.mRepeat != 0 && i == -1) {
                            for (i = length - 1; i > rindex; i--) {
                                mTW.mCurrentIndex = rplaylist[i];
                                if (play(msec)) {
                                    mTW.mCurrentRIndex = i;
                                    break;
                                }
                                msec = 0;
                            }
                            // A full lap with nothing playable stops the player.
                            if (i == rindex) {
                                stopMusic();
                            }
                        }
                        // With repeat off, stepping back from slot 0 leaves -1. For example, with
                        // 5 slots at slot 0, _prev makes it -1 and this clamps it to 0 and stops.
                        if (mTW.mCurrentRIndex == -1) {
                            mTW.mCurrentRIndex = 0;
                            mTW.mCurrentIndex = rplaylist[mTW.mCurrentRIndex];
                            stopMusic();
                        }
                        return;
                    } else if (rindex > length) {
                        rindex = length;
                    }
                    i = rindex;
                    while (i < length) {
                        mTW.mCurrentIndex = rplaylist[i];
                        if (play(msec)) {
                            mTW.mCurrentRIndex = i;
                            msec = 0;
                            break;
                        }
                        i++;
                        msec = 0;
                    }
                    // With 5 slots at slot 4, _next makes rindex 5, the loop does not run, and
                    // with repeat on the wrap tries slots 0 to 4.
                    if (mTW.mRepeat != 0 && i == length) {
                        for (i = 0; i < rindex; i++) {
                            mTW.mCurrentIndex = rplaylist[i];
                            if (play(msec)) {
                                mTW.mCurrentRIndex = i;
                                break;
                            }
                            msec = 0;
                        }
                        if (i == rindex) {
                            stopMusic();
                        }
                    }
                    // Still equal to length when repeat is off and nothing later played. It is
                    // clamped to the last slot and the player stops.
                    if (mTW.mCurrentRIndex == length) {
                        mTW.mCurrentRIndex = length - 1;
                        mTW.mCurrentIndex = rplaylist[mTW.mCurrentRIndex];
                        stopMusic();
                    }
                }
            }
        }
    }

    private void _next() {
        if (mTW.mRPlaylist != null && mTW.mRPlaylist.length > 0) {
            // With mRepeat 2 the slot is not moved, so current() plays the same entry again.
            if (mTW.mRepeat != 2) {
                mTW.mCurrentRIndex++;
            }
            current(0, false);
        }
    }

    @Override
    public void nextMusic() {
        // While isError is set, one call is dropped and the flag cleared, so that completion does
        // not advance.
        if (isError) {
            isError = false;
            return;
        }
        // A step already queued absorbs repeated presses, so at most one NEXT or PREV waits in the
        // handler.
        if (!hasMessagesNP()) {
            mHandler.sendEmptyMessage(NEXT);
        }
    }

    private void _prev() {
        if (mTW.mRPlaylist != null && mTW.mRPlaylist.length > 0) {
            // Same rule as _next: mRepeat 2 keeps the slot.
            if (mTW.mRepeat != 2) {
                mTW.mCurrentRIndex--;
            }
            current(0, true);
        }
    }

    @Override
    public void prevMusic() {
        if (!hasMessagesNP()) {
            mHandler.sendEmptyMessage(PREV);
        }
    }

    /**
     * Seeks back 10 s only while playing, and only when the result stays inside (0, duration). For
     * example, at 6 s the target would be -4 s, so nothing happens.
     */
    @Override
    public void setrew() {
        if (isPlaying()) {
            int cp = getCurrentPosition();
            cp -= 10000;
            if (cp > 0 && cp < getDuration()) {
                seekTo(cp);
            }
        }
    }

    /**
     * Seeks forward 15 s under the same bounds. For example, 10 s before the end there is no seek.
     */
    @Override
    public void setfwd() {
        if (isPlaying()) {
            int cp = getCurrentPosition();
            cp += 15000;
            if (cp > 0 && cp < getDuration()) {
                seekTo(cp);
            }
        }
    }

    private boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    private boolean hasMessagesNP() {
        if (mHandler.hasMessages(NEXT)
                || mHandler.hasMessages(PREV)) {
            return true;
        }
        return false;
    }

    /**
     * Pushes the percent, the play flag and a title (the tag, then the file name, then "") under
     * two codes. It then queues UPDATE_VIEW so the views refresh on the handler thread.
     */
    private void notifyChange() {
        int progress = 0;
        int duration = getDuration();
        int currentPosition = getCurrentPosition();
        if (duration < 0) {
            duration = 0;
        }
        if (currentPosition < 0) {
            currentPosition = 0;
        }
        // The percent stays 0 when the duration is unknown or the position has passed it.
        if (duration > 0 && currentPosition <= duration) {
            progress = (currentPosition * 100) / duration;
        }
        String trackName = getTrackName();
        if (TextUtils.isEmpty(trackName)) {
            trackName = getFileName();
            if(TextUtils.isEmpty(trackName)) trackName = "";
        }
        // & binds tighter than |, so this is (progress & 0x7f) | flag, the same layout as the
        // progress tick.
        mTW.write(0x9f00, 3, progress & 0x007f | (isPlaying() ? 0x80 : 0x00), trackName);
        mTW.write(0x0303, 3, progress & 0x007f | (isPlaying() ? 0x80 : 0x00), trackName);
        mHandler.sendEmptyMessage(UPDATE_VIEW);
    }

    /**
     * Sends the full state to every view: list, collected flag, tags, cover, paths, list row, play
     * state, mode and the player itself.
     */
    @Override
    public void updateInfo() {
        for (MusicModelView musicModelView : musicModelViews) {
            musicModelView.onCurrentCList(mTW.mCList);
            musicModelView.onIsCollection(CollectionUtils.itBeenCollected(mContext, TWMusic.mCurrentAPath, mTW.mLikeMusic));
            musicModelView.onMediaInfo(getArtistName(), getAlbumName(), getTrackName(), getAlbumArt(),
                    TWMusic.mCurrentAPath, TWMusic.mCurrentPath, mTW.mCurrentIndex + mTW.mCList.mLevel);
            musicModelView.onPlayingState(isPlaying());
            musicModelView.onShuffleRepeat(getShuffleRepeat());
            musicModelView.onIjkMediaPlayer(mMediaPlayer);
        }
    }

    /**
     * Reads tags from the file and forwards the title, artist and album. It also broadcasts them
     * and decodes any embedded cover into mTW.mAlbumArt.
     */
    private void retriever(String path) {
        mTW.ArtistName = null;
        mTW.AlbumName = null;
        mTW.TrackName = null;
        if (mTW.mAlbumArt != null) {
            mTW.mAlbumArt = null;
        }
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            // A path the retriever cannot open throws here, so the outer catch logs it and tags
            // and art stay null.
            r.setDataSource(path);
            String mimeType = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            // With no MIME type the early return skips the writes, the broadcast and the cover,
            // but finally still releases r.
            if (mimeType != null) {
                mTW.ArtistName = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                mTW.AlbumName = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                mTW.TrackName = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                try {
                    if (TextUtils.isEmpty(mTW.TrackName)) {
                        // A missing title falls back to the playlist file name. If that is null
                        // too, getBytes throws, the inner catch logs it and the three writes are
                        // skipped, but the broadcast still goes out.
                        mTW.TrackName = getFileName();
                    }
                    // Missing artist or album becomes a single space, so the encoded arrays are
                    // never empty.
                    if (TextUtils.isEmpty(mTW.ArtistName)) mTW.ArtistName = " ";
                    if (TextUtils.isEmpty(mTW.AlbumName)) mTW.AlbumName = " ";
                    // UTF-16LE uses two bytes per unit, so "Abc" becomes 6 bytes and the length
                    // passed is 6.
                    final byte[] song = mTW.TrackName.getBytes(StandardCharsets.UTF_16LE);
                    final byte[] singer = mTW.ArtistName.getBytes(StandardCharsets.UTF_16LE);
                    final byte[] album = mTW.AlbumName.getBytes(StandardCharsets.UTF_16LE);
                    mTW.write(0x0510, 19, song.length, song);
                    // Artist and album follow 100 ms and 200 ms after the title, so the three
                    // writes go out one after another.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mTW.write(0x0510, 3, singer.length, singer);
                        }
                    }, 100);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mTW.write(0x0510, 35, album.length, album);
                        }
                    }, 200);
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            } else {
                return;
            }
            notifyMusicInfo(mTW.TrackName, mTW.ArtistName, mTW.AlbumName, path);
            byte[] picture = r.getEmbeddedPicture();
            if (picture != null) {
                mTW.mAlbumArt = BitmapFactory.decodeByteArray(picture, 0, picture.length);
            }
        } catch (Exception e) {
            Log.i(TAG, "" + e.toString());
        } finally {
            try {
                r.release();
            } catch (Throwable t) {
                // release() may declare a checked exception on newer SDKs; pass it on unchecked
                throw sneakyThrow(t);
            }
        }
    }

    /**
     * Rethrows any Throwable without declaring it. The cast to T is erased, so the throw is not
     * checked. The RuntimeException return type lets callers write "throw sneakyThrow(t)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Broadcasts action "com.tw.music.info". Receivers must use these exact extra keys, including
     * "musicaArtist".
     */
    private void notifyMusicInfo(String musicTitle, String musicaArtist, String musicAlbum, String musicPath) {
        Intent intent = new Intent(MUSIC_INFO);
        intent.putExtra("musicTitle", musicTitle);
        intent.putExtra("musicaArtist", musicaArtist);
        intent.putExtra("musicAlbum", musicAlbum);
        intent.putExtra("musicPath", musicPath);
        mContext.sendBroadcast(intent);
    }

    /**
     * Lowers both channels to half volume or restores full volume. It is used for RETURN_MOVIE
     * commands 7 and 8, on resume and after a mount brings the track back.
     */
    private void duck(boolean on) {
        if (on) {
            mMediaPlayer.setVolume(0.5f, 0.5f);
        } else {
            mMediaPlayer.setVolume(1.0f, 1.0f);
        }
    }

    private int getDuration() {
        return mMediaPlayer.getDuration();
    }

    private int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    private String getArtistName() {
        return mTW.ArtistName;
    }

    private String getAlbumName() {
        return mTW.AlbumName;
    }

    private String getTrackName() {
        return mTW.TrackName;
    }

    public Bitmap getAlbumArt() {
        return mTW.mAlbumArt;
    }

    /**
     * Shows the playlist record without calling isContinuousClick, so the previous list button's
     * repeat state is kept.
     */
    @Override
    public void openPlayList() {
        mTW.mCList = mTW.mPlaylistRecord;
        for (MusicModelView musicModelView : musicModelViews) {
            musicModelView.onCurrentCList(mTW.mCList);
        }
    }

    @Override
    public void openSDList() {
        // A second press in a row of the SD button moves to the next SD record and wraps to 0. For
        // example, with 3 records at level 2 the index becomes 3, which wraps to 0.
        if (isContinuousClick(1)) {
            if(mTW.mSDRecordArrayList.size()>0) {
                if (++mTW.mSDRecordLevel >= mTW.mSDRecordArrayList.size()) {
                    mTW.mSDRecordLevel = 0;
                }
                mTW.mCList = mTW.mSDRecordArrayList.get(mTW.mSDRecordLevel);
            }else{
                mTW.mCList = mTW.mSDRecord;
            }
        } else {
            // A first press shows the saved level, reset to 0 if the list has since shrunk. With
            // no records in the list, the single mSDRecord is used.
            if(mTW.mSDRecordArrayList.size()>0) {
                if (mTW.mSDRecordLevel >= mTW.mSDRecordArrayList.size()) {
                    mTW.mSDRecordLevel = 0;
                }
                mTW.mCList = mTW.mSDRecordArrayList.get(mTW.mSDRecordLevel);
            }else{
                mTW.mCList = mTW.mSDRecord;
            }
        }

        for (MusicModelView musicModelView : musicModelViews) {
            musicModelView.onCurrentCList(mTW.mCList);
        }

    }

    @Override
    public void openiNandList() {
        mTW.mCList = mTW.mMediaRecord;
        for (MusicModelView musicModelView : musicModelViews) {
            musicModelView.onCurrentCList(mTW.mCList);
        }
    }

    @Override
    public void openUSBList() {
        // Same cycling as openSDList, with code 2. The two buttons share onclick, so switching
        // between them always counts as a first press.
        if (isContinuousClick(2)) {
            if(mTW.mUSBRecordArrayList.size()>0) {
                if (++mTW.mUSBRecordLevel >= mTW.mUSBRecordArrayList.size()) {
                    mTW.mUSBRecordLevel = 0;
                }
                mTW.mCList = mTW.mUSBRecordArrayList.get(mTW.mUSBRecordLevel);
            }else{
                mTW.mCList = mTW.mUSBRecord;
            }
        } else {
            if(mTW.mUSBRecordArrayList.size()>0) {
                if (mTW.mUSBRecordLevel >= mTW.mUSBRecordArrayList.size()) {
                    mTW.mUSBRecordLevel = 0;
                }
                mTW.mCList = mTW.mUSBRecordArrayList.get(mTW.mUSBRecordLevel);
            }else{
                mTW.mCList = mTW.mUSBRecord;
            }
        }
        for (MusicModelView musicModelView : musicModelViews) {
            musicModelView.onCurrentCList(mTW.mCList);
        }
    }

    /**
     * Rebuilds mLikeRecord from mLikeMusic each time, with every entry marked true. Its code 4
     * makes the next SD or USB press count as a first press.
     */
    @Override
    public void openCollectList() {
        isContinuousClick(4);
        MusicName[] mLName = new MusicName[mTW.mLikeMusic.size()];
        for (int i = 0; i < mTW.mLikeMusic.size(); i++) {
            mLName[i] = new MusicName(mTW.mLikeMusic.get(i).mName, mTW.mLikeMusic.get(i).mPath, true);
        }
        mTW.mLikeRecord.mLName = mLName;
        mTW.mLikeRecord.mLength = mTW.mLikeMusic.size();
        mTW.mCList = mTW.mLikeRecord;
        for (MusicModelView musicModelView : musicModelViews) {
            musicModelView.onCurrentCList(mTW.mCList);
        }
        CollectionUtils.saveCollectionMusicList(mContext, mTW.mLikeMusic);
    }

    private int onclick = -1;

    /**
     * Reports whether the same list button was pressed last. Every call records the action, so any
     * other button in between resets the repeat.
     */
    private boolean isContinuousClick(int action) {
        if (onclick == action) {
            return true;
        }
        onclick = action;
        return false;
    }

    /**
     * In the collection list (mIndex 4) the row plays straight away. In other lists, row 0 at
     * levels above 0 goes up a level, and the rows below it are shifted by one.
     */
    @Override
    public void setListItemPosition(int index) {
        if (mTW.mCList.mIndex == 4) {
            TWMusic.mCurrentAPath = mTW.mLikeMusic.get(index).mPath;
            TWMusic.mCurrentPath = TWMusic.mCurrentAPath.substring(0, TWMusic.mCurrentAPath.lastIndexOf("/"));
            // The liked list becomes the playlist, so later next and prev steps stay within the
            // collection.
            mTW.mPlaylistRecord.copyLName(mTW.mLikeRecord);
            mTW.toRPlaylist(index);
            current(0, false);
        } else {
            if (mTW.mCList.mLevel != 0 && index == 0) {
                mTW.mCList = mTW.mCList.mPrev;
            } else {
                if (mTW.mCList.mLevel != 0) {
                    // Removes the "up" row, so row 3 at level 1 becomes index 2.
                    index--;
                }
                // At level 0 of a list with mIndex other than 0, each row is a folder. A child
                // record already made via setNext is reused; otherwise a new one is built one
                // level down and filled by loadFile.
                if (mTW.mCList.mLevel == 0 && mTW.mCList.mIndex != 0) {
                    Record playlist = mTW.mCList.getNext(index);
                    if (playlist == null) {
                        playlist = new Record(mTW.mCList.mLName[index].mName, mTW.mCList.mIndex, mTW.mCList.mLevel + 1, mTW.mCList);
                        mTW.loadFile(mContext, playlist, mTW.mCList.mLName[index].mPath);
                    }
                    mTW.mCList.setNext(playlist);
                    mTW.mCList = playlist;
                } else {
                    mTW.mCurrentIndex = index;
                    TWMusic.mCurrentAPath = mTW.mCList.mLName[index].mPath;
                    String path = TWMusic.mCurrentAPath.substring(0, TWMusic.mCurrentAPath.lastIndexOf("/"));
                    // Only a level 1 list is copied into mPlaylistRecord, which play() reads by
                    // mCurrentIndex.
                    if (path != null && mTW.mCList.mLevel == 1) {
                        mTW.mPlaylistRecord.copyLName(mTW.mCList);
                    }
                    mTW.toRPlaylist(index);
                    TWMusic.mCurrentPath = path;
                    current(0, false);
                }
            }
        }
     for (MusicModelView musicModelView : musicModelViews) {
         musicModelView.onCurrentCList(mTW.mCList);
     }
    }

    /**
     * An empty path skips the list change but the views are still told whether the current track
     * is collected. If the collection list is showing, it is rebuilt.
     */
    @Override
    public void setCollectionItem(final MusicName mMusicName, boolean isCollection) {
        if (!TextUtils.isEmpty(mMusicName.mPath)) {
            if (!isCollection) {
                CollectionUtils.removeMusicFromCollectionList(mMusicName.mPath, mTW.mLikeMusic);
            } else {
                CollectionUtils.addMusicToCollectionList(mMusicName, mTW.mLikeMusic);
            }
            CollectionUtils.saveCollectionMusicList(mContext, mTW.mLikeMusic);
        }
        for (MusicModelView musicModelView : musicModelViews) {
            musicModelView.onIsCollection(CollectionUtils.itBeenCollected(mContext, TWMusic.mCurrentAPath, mTW.mLikeMusic));
        }
        if (mTW.mCList.mIndex == 4) {
            openCollectList();
        }
    }

    /**
     * Toggles the current track in the collection. Views get the new flag, then the checked value
     * again after saving.
     */
    @Override
    public void setCollection() {
        if (!TextUtils.isEmpty(TWMusic.mCurrentAPath)) {
            if (CollectionUtils.itBeenCollected(mContext, TWMusic.mCurrentAPath, mTW.mLikeMusic)) {
                CollectionUtils.removeMusicFromCollectionList(TWMusic.mCurrentAPath, mTW.mLikeMusic);
                for (MusicModelView view : musicModelViews) {
                    view.onIsCollection(false);
                }
            } else {
                // The new entry's name and path come from mPlaylistRecord at mCurrentIndex, not
                // from mCurrentAPath.
                CollectionUtils.addMusicToCollectionList(new MusicName(getFileName(), getFilePath()), mTW.mLikeMusic);
                for (MusicModelView view : musicModelViews) {
                    view.onIsCollection(true);
                }
            }
            CollectionUtils.saveCollectionMusicList(mContext, mTW.mLikeMusic);
            for (MusicModelView musicModelView : musicModelViews) {
                musicModelView.onIsCollection(CollectionUtils.itBeenCollected(mContext, TWMusic.mCurrentAPath, mTW.mLikeMusic));
            }
        }
    }

    /**
     * Returns null when mCurrentIndex is at or past mCLength.
     */
    public String getFilePath() {
        if (mTW.mCurrentIndex < mTW.mPlaylistRecord.mCLength) {
            return mTW.mPlaylistRecord.mLName[mTW.mCurrentIndex].mPath;
        }
        return null;
    }

    public String getFileName() {
        if (mTW.mCurrentIndex < mTW.mPlaylistRecord.mCLength) {
            return mTW.mPlaylistRecord.mLName[mTW.mCurrentIndex].mName;
        }
        return null;
    }

    /**
     * Reverse of onShowRepeat; any other pair gives -1.
     */
    private int getShuffleRepeat() {
        if (mTW.mShuffle == 0 && mTW.mRepeat == 1) {
            return 0;
        } else if (mTW.mShuffle == 0 && mTW.mRepeat == 2) {
            return 1;
        } else if (mTW.mShuffle == 1 && mTW.mRepeat == 1) {
            return 2;
        }
        return -1;
    }

    @Override
    public void getRecord() {
        mTW.initRecord();
    }

    @Override
    public void setMuteState() {
        mTW.write(0x0201, 2, 3, null);
    }

    /**
     * Scans the internal store on a new thread, then posts the refresh 5 s later. A pending
     * refresh is replaced, so back-to-back scans reload the list once.
     */
    @Override
    public void updateInandFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new MediaScan().scanMedia("/sdcard/iNand");
                mHandler.removeMessages(UPDATE_INAND_FILRS);
                mHandler.sendEmptyMessageDelayed(UPDATE_INAND_FILRS, 5000);
            }
        }).start();
    }


    /**
     * Writes five values under "MUSIC_DATA": path, index, position, shuffle and repeat.
     */
    private void saveData() {
        SPUtils.setStringPref(mContext, "MUSIC_DATA", SPUtils.mCurrentAPath, TWMusic.mCurrentAPath);
        SPUtils.setIntPref(mContext, "MUSIC_DATA", SPUtils.mCurrentIndex, mTW.mCurrentIndex);
        SPUtils.setIntPref(mContext, "MUSIC_DATA", SPUtils.mCurrentPos, mTW.mCurrentPos);
        SPUtils.setIntPref(mContext, "MUSIC_DATA", SPUtils.mShuffle, mTW.mShuffle);
        SPUtils.setIntPref(mContext, "MUSIC_DATA", SPUtils.mRepeat, mTW.mRepeat);
    }

    /**
     * Delays the load by 1.5 s on the handler. onDestory removes a run that is still pending.
     */
    @Override
    public void setURL(final String url) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                seturl(url);
            }
        }, 1500);

    }

    /**
     * A missing file returns quietly. Otherwise the file's folder becomes a new level 0 "Playlist"
     * that is both the current list and the playlist, and the matching entry starts from 0.
     */
    private void seturl(String url) {
        File musicFile = new File(url);

        if (!musicFile.exists()) {
            return;
        }
        // Rewrites the emulated storage prefix to "/mnt/sdcard", so the stored path uses that
        // form.
        if (url.contains("/storage/emulated/0/")) {
            url = url.replace("/storage/emulated/0", "/mnt/sdcard");
        }
        TWMusic.mCurrentAPath = url;
        TWMusic.mCurrentPath = url.substring(0, url.lastIndexOf("/"));
        Record playlist = new Record("Playlist", 0, 0);
        mTW.loadFile(mContext, playlist, TWMusic.mCurrentPath);
        // The new list is chained after the one showing before.
        mTW.mCList.setNext(playlist);
        mTW.mCList = playlist;
        mTW.mCList.mIndex = 0;
        mTW.mPlaylistRecord = mTW.mCList;
        // The file name with no extension is matched against list names; the last match wins, and
        // with no match the index is 0. A name with no dot is taken whole.
        int slash = url.lastIndexOf("/");
        int dot = url.lastIndexOf(".");
        // A dot inside a folder name is ignored: "/mnt/sdcard/x.dir/song" gives "song", while
        // "/mnt/sdcard/a.b.mp3" gives "a.b".
        String songname = url.substring(slash + 1, dot > slash ? dot : url.length());
        int CurrentIndex = 0;
        for (int j = 0; j < mTW.mCList.mCLength; j++) {
            if (songname.equals(mTW.mCList.mLName[j].mName)) {
                CurrentIndex = j;
            }
        }
        mTW.mCurrentIndex = CurrentIndex;
        mTW.toRPlaylist(CurrentIndex);
        current(0, false);
        for (MusicModelView musicModelView : musicModelViews) {
            musicModelView.onCurrentCList(mTW.mCList);
        }

    }

    private MusicIjkModel() {
    }
}
