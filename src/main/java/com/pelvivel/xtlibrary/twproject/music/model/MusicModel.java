/*
 * A single process-wide music player that pairs an Android MediaPlayer with a shared TWMusic state
 * object. It also pushes playback state to the registered views, to a broadcast, and to the
 * TWMusic write channel. A track is chosen through list taps, setURL, next or prev. That choice
 * fills the play order in mTW, and current() walks it through play(), prepare() and playMusic().
 * playMusic() reads the tags, calls notifyChange(), and ends in an UPDATE_VIEW refresh of every
 * view. The one mHandler runs all progress ticks, NEXT/PREV steps, delayed tag sends and incoming
 * TWMusic messages on one thread. onCreate must run before any other call, because it sets mTW and
 * mMediaPlayer, and onDestory releases both again.
 */
package com.pelvivel.xtlibrary.twproject.music.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.pelvivel.xtlibrary.logutils.XTLog;
import com.pelvivel.xtlibrary.twproject.music.bean.MusicName;
import com.pelvivel.xtlibrary.twproject.music.bean.Record;
import com.pelvivel.xtlibrary.twproject.music.utils.CollectionUtils;
import com.pelvivel.xtlibrary.twproject.music.utils.SPUtils;
import com.pelvivel.xtlibrary.twproject.music.utils.TWMusic;
import com.pelvivel.xtlibrary.twproject.music.view.MusicModelView;
import com.pelvivel.xtlibrary.twproject.presenter.BasePresenter;
import com.pelvivel.xtlibrary.twproject.utils.MediaScan;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Only getInstant creates an instance. Every playback and list method here dereferences mTW and
 * mMediaPlayer, so each needs onCreate to have run first.
 */
public class MusicModel<P extends BasePresenter> extends BaseMusicMode {

    /**
     * These are message codes for mHandler. This class posts PROGRESS, NEXT, PREV, UPDATE_VIEW and
     * UPDATE_INAND_FILRS itself. RETURN_MOVIE and RETURN_MOUNT are only handled here, and arg1
     * selects the action.
     */
    private static final int PROGRESS = 0xff01;
    private static final int NEXT = 0xff02;
    private static final int PREV = 0xff03;
    private static final int UPDATE_VIEW = 0x9e06;
    private static final int RETURN_MOVIE = 0x9e03;
    private static final int RETURN_MOUNT = 0x9e1f;
    private static final int UPDATE_INAND_FILRS = 0xff05;
    private static final String TAG = "MusicModel";
    /**
     * Opened once in onCreate and set to null in onDestory. All playlist, index, source and tag
     * state read here lives on it, and current() locks on it.
     */
    private static TWMusic mTW = null;
    /**
     * Views are appended with no duplicate check, so a view added twice gets every callback twice.
     * The list is cleared in onDestory.
     */
    private static ArrayList<MusicModelView> musicModelViews = new ArrayList<>();
    private Context mContext;
    /**
     * Selects the mount path prefixes that the RETURN_MOUNT handling builds.
     */
    public static boolean mSDKINTisL = false;
    /**
     * Action of the broadcast sent by notifyMusicInfo.
     */
    private static final String MUSIC_INFO = "com.tw.music.info";
    private static MusicModel musicModel = null;
    /**
     * Recreated on every onCreate and set to null in onDestory.
     */
    public MediaPlayer mMediaPlayer;

    private MusicModel() {

    }

    @Override
    public void setmMsuicModelView(MusicModelView mPresenterV) {
        // Views stay registered until onDestory clears the list. No removal of a single view
        // exists here.
        musicModelViews.add(mPresenterV);
    }

    /**
     * Creates the instance lazily on the first call. Later calls return the same object, including
     * after onDestory.
     */
    public static MusicModel getInstant() {
        if (musicModel == null) {
            musicModel = new MusicModel();
        }
        return musicModel;
    }

    @Override
    public void onCreate(Context act, boolean sdkIsL, boolean ijkmode) {
        mContext = act;
        if (mTW == null) {
            mTW = TWMusic.open(sdkIsL, false, mContext);
            mTW.addHandler(TAG, mHandler);
        }
        mSDKINTisL = sdkIsL;
        // Fills mTW.mLikeMusic with the stored favourites before any view asks whether a track is
        // collected.
        CollectionUtils.getCollectionMusicList(mContext, mTW.mLikeMusic);
        // Releases the previous player so that a second onCreate does not leave the old native
        // player alive.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(completionListener);   //带着这样两个策略
        mMediaPlayer.setOnErrorListener(errorListener);
        // Resumes at the stored position only if prepare returns 0. On failure the player stays
        // reset and idle.
        if (prepare(mTW.mCurrentAPath) == 0) {
            seekTo(mTW.mCurrentPos);
        }
    }


    /**
     * Returns 0 on success, or a negative code for the failure kind: -1 bad argument, -2 wrong
     * player state, -3 I/O error, -4 anything else. Callers only test for 0.
     */
    private int prepare(String path) {
        mMediaPlayer.stop();
        // Stops the tick chain so that no PROGRESS tick reads the player while it switches tracks.
        mHandler.removeMessages(PROGRESS);
        // After reset the player is idle, which is the state setDataSource requires.
        mMediaPlayer.reset();
        try {
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepare();
            return 0;
        } catch (IllegalArgumentException e) {
            return -1; /* ignore */
        } catch (IllegalStateException e) {
            return -2; /* ignore */
        } catch (IOException e) {
            return -3; /* ignore */
        } catch (Exception e) {
            return -4; /* ignore */
        }
    }

    @Override
    public void onPause() {
        // Saves the favourites before the service request, so edits made while visible survive.
        CollectionUtils.saveCollectionMusicList(mContext,mTW.mLikeMusic);
        mTW.requestService(0x83);
    }

    @Override
    public void onResume() {
        // Reloads the favourites because they may have been saved elsewhere while paused, then
        // undoes any duck(true). The codes written afterwards are the same codes that mHandler
        // handles as messages 0x0301, 0x0510 and 0x0203.
        CollectionUtils.getCollectionMusicList(mContext,mTW.mLikeMusic);
        duck(false);
        mTW.requestService(0x3);
        mTW.write(0x301, 0xff);
        mTW.write(0x510, 0xff);
        mTW.write(0x203, 0xff);
    }

    @Override
    public void onDestory() {
        // Saved first, while mTW and mContext are still usable.
        saveData();
        // Pending ticks and the delayed ID3 and setURL runs go too, as they read mTW.
        mHandler.removeCallbacksAndMessages(null);
        // The views go with the model; the next onCreate registers its view again.
        musicModelViews.clear();
        // Any player call after this needs a new onCreate, which builds a fresh MediaPlayer.
        mMediaPlayer.release();
        mMediaPlayer = null;
        // The handler is detached before close, and mTW is set to null so that the next onCreate
        // opens a new TWMusic.
        mTW.removeHandler(TAG);
        mTW.requestSource(false);
        mTW.close();
        mTW = null;
    }

    @Override
    public void seekTo(int pos) {
        mMediaPlayer.seekTo(pos);
    }

    @Override
    public void onShowRepeat(int index) {
        switch (index) {
            case 0:
                mTW.mShuffle = 0;
                mTW.mRepeat = 1;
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
     * Last list button passed to isContinuousClick: 1 SD, 2 USB, 4 favourites, -1 before any.
     * openPlayList and openiNandList leave it untouched.
     */
    private int onclick = -1;

    /**
     * Returns false when mCurrentIndex is outside the playlist, or when prepare fails, so that
     * current() can try the next entry. On success it starts playback and seeks to msec. The seek
     * happens after start, so playback begins from there.
     */
    private boolean play(int msec) {
        if ((mTW.mCurrentIndex > (-1)) && (mTW.mCurrentIndex < mTW.mPlaylistRecord.mCLength)) {
            mTW.mCurrentAPath = mTW.mPlaylistRecord.mLName[mTW.mCurrentIndex].mPath;
            // mCurrentAPath has already been switched to the candidate even when prepare fails, so
            // a failed attempt still changes the stored path.
            if (prepare(mTW.mCurrentAPath) == 0) /* success */ {
                playMusic();
                seekTo(msec);
                saveData();
                return true;
            }
        }
        return false;
    }

    @Override
    public void playMusic() {
        if (mTW != null) {
            mTW.requestSource(true);
        }
        mMediaPlayer.start();
        // Removing first keeps a single tick chain. Two chains would double the tick rate.
        mHandler.removeMessages(PROGRESS);
        mHandler.sendEmptyMessage(PROGRESS);
        retriever(mTW.mCurrentAPath);
        notifyChange();
    }

    @Override
    public void pauseMusic() {
        // Stores the position first, so that saveData and the next onCreate resume from the pause
        // point.
        mTW.mCurrentPos = mMediaPlayer.getCurrentPosition();
        mMediaPlayer.pause();
        mHandler.removeMessages(PROGRESS);
        notifyChange();
    }

    /**
     * A stopped player must be prepared again before it can start, which play() does through
     * prepare(). The tags are cleared so views show no title.
     */
    private void stopMusic() {
        mMediaPlayer.stop();
        mHandler.removeMessages(PROGRESS);
        mTW.ArtistName = null;
        mTW.AlbumName = null;
        mTW.TrackName = null;
        notifyChange();
    }

    // Walks the play order from the current index (backwards when prev is true) until a track plays,
    // wrapping around when repeat is enabled.
    private void current(int msec, boolean prev) {
        // Example of a forward step: five entries, start at index 3, repeat on. It tries 3, then
        // 4, then wraps to 0, 1, 2. If none plays, rIndex ends at 3 and playback stops. msec
        // applies only to the first attempt.
        synchronized (mTW) {
            int[] mRPlaylist = mTW.mRPlaylist;
            // A null or empty play order returns with no change and no stop.
            if (mRPlaylist == null) return;
            int mRCLength = mRPlaylist.length;
            if (mRCLength <= 0) return;
            // prevRIndex is the already moved index from _next or _prev, not the track that was
            // playing.
            int prevRIndex = mTW.mCurrentRIndex;
            if (prev) {
                // Clamped to -1 so that the backward loop below simply does not run.
                if (prevRIndex < (-1)) prevRIndex = -1;
                int rIndex = prevRIndex;
                while (rIndex > (-1)) {
                    int index = mRPlaylist[rIndex];
                    mTW.mCurrentIndex = index;
                    if (play(msec)) {
                        mTW.mCurrentRIndex = rIndex;
                        msec = 0;
                        break;
                    } else msec = 0;
                    rIndex--;
                }
                // rIndex is -1 only when no entry from prevRIndex down to 0 played. The wrap then
                // tries from the last entry down to prevRIndex + 1.
                if ((mTW.mRepeat != 0) && (rIndex == (-1))) {
                    rIndex = mRCLength - 1;
                    while (rIndex > prevRIndex) {
                        int index = mRPlaylist[rIndex];
                        mTW.mCurrentIndex = index;
                        if (play(msec)) {
                            mTW.mCurrentRIndex = rIndex;
                            msec = 0;
                            break;
                        } else msec = 0;
                        rIndex--;
                    }
                    // Every entry failed in both passes.
                    if (rIndex == prevRIndex) stopMusic();
                }
                // mCurrentRIndex stays -1 when _prev stepped back from entry 0 with repeat off. It
                // is then pinned to entry 0 and playback stops.
                if (mTW.mCurrentRIndex == (-1)) {
                    mTW.mCurrentRIndex = 0;
                    mTW.mCurrentIndex = mRPlaylist[mTW.mCurrentRIndex];
                    stopMusic();
                }
            } else {
                // Clamped to the length so that the forward loop below does not run.
                if (prevRIndex > mRCLength) prevRIndex = mRCLength;
                int rIndex = prevRIndex;
                while (rIndex < mRCLength) {
                    int index = mRPlaylist[rIndex];
                    mTW.mCurrentIndex = index;
                    if (play(msec)) {
                        mTW.mCurrentRIndex = rIndex;
                        msec = 0;
                        break;
                    } else msec = 0;
                    rIndex++;
                }
                // rIndex equals the length only when nothing from prevRIndex to the end played.
                // The wrap then tries from 0 up to prevRIndex - 1.
                if ((mTW.mRepeat != 0) && (rIndex == mRCLength)) {
                    rIndex = 0;
                    while (rIndex < prevRIndex) {
                        int index = mRPlaylist[rIndex];
                        mTW.mCurrentIndex = index;
                        if (play(msec)) {
                            mTW.mCurrentRIndex = rIndex;
                            msec = 0;
                            break;
                        } else msec = 0;
                        rIndex++;
                    }
                    // Every entry failed in both passes.
                    if (rIndex == prevRIndex) stopMusic();
                }
                // mCurrentRIndex equals the length when _next passed the last entry with repeat
                // off. Example: length 5, at 4, next gives 5, which is set back to 4, and playback
                // stops.
                if (mTW.mCurrentRIndex == mRCLength) {
                    mTW.mCurrentRIndex = mRCLength - 1;
                    mTW.mCurrentIndex = mRPlaylist[mTW.mCurrentRIndex];
                    stopMusic();
                }
            }
        }
    }

    /**
     * Runs only from the NEXT message while mSource is 3.
     */
    private void _next() {
        if ((mTW.mRPlaylist != null) && (mTW.mRPlaylist.length > 0)) {
            if (mTW.mRepeat != 2)
                mTW.mCurrentRIndex++; /* repeat mode 2 replays the same track */
            current(0, false);
        }
    }

    @Override
    public void nextMusic() {
        if (isError) {
            isError = false;
            return;
        }
        // Taps are dropped while a NEXT or PREV is still queued, so rapid presses make one step
        // per handler pass.
        if (!hasMessagesNP()) mHandler.sendEmptyMessage(NEXT);
    }

    private void _prev() {
        if ((mTW.mRPlaylist != null) && (mTW.mRPlaylist.length > 0)) {
            if (mTW.mRepeat != 2)
                mTW.mCurrentRIndex--; /* repeat mode 2 replays the same track */
            current(0, true);
        }
    }

    @Override
    public void prevMusic() {
        // Uses the same rule as nextMusic, but isError has no effect here.
        if (!hasMessagesNP()) mHandler.sendEmptyMessage(PREV);
    }


    @Override
    public void setrew() {
        if (isPlaying()) {
            int pos = getCurrentPosition();
            pos -= 10000;
            if (pos > 0 && pos < getDuration()) {
                seekTo(pos);//小于0或大于最大时间为无效
            }
        }
    }

    @Override
    public void setfwd() {
        if (isPlaying()) {
            int pos = getCurrentPosition();
            pos += 15000;
            if (pos > 0 && pos < getDuration()) {
                seekTo(pos);//小于0或大于最大时间为无效
            }
        }
    }

    private boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    private boolean hasMessagesNP() {
        return mHandler.hasMessages(NEXT) || mHandler.hasMessages(PREV);
    }

    /**
     * Builds a status byte: the low 7 bits hold the progress percent and bit 7 means playing.
     * Example: 45000 of 180000 ms while playing gives 25, so 0x80 | 25 = 0x99. It writes that byte
     * with the title, then asks the handler thread to refresh the views.
     */
    private void notifyChange() {
        int duration = getDuration();
        int pos = getCurrentPosition();
        if (duration < 0) duration = 0;
        if (pos < 0) pos = 0;
        // The pos <= duration test keeps progress at or below 100, which fits in 7 bits. A zero
        // duration gives 0 rather than a division by zero.
        int progress = ((duration > 0) && (pos <= duration)) ? pos * 100 / duration : 0;
        String id3 = getTrackName();
        // The title falls back to the playlist file name, then to an empty string.
        if (TextUtils.isEmpty(id3)) {
            id3 = getFileName();
            if (TextUtils.isEmpty(id3)) {
                id3 = "";
            }
        }
        mTW.write(0x9f00, 0x3, (progress & 0x7f) | (isPlaying() ? 0x80 : 0x00), id3);
        mTW.write(0x303, 0x3, (progress & 0x7f) | (isPlaying() ? 0x80 : 0x00), id3);
        // The refresh is queued, not called directly, so the views are updated on the handler
        // thread.
        mHandler.sendEmptyMessage(UPDATE_VIEW);
    }

    @Override
    public void updateInfo() {
        for (MusicModelView musicModelView : musicModelViews) {
            musicModelView.onCurrentCList(mTW.mCList);
            musicModelView.onIsCollection(CollectionUtils.itBeenCollected(mContext, mTW.mCurrentAPath, mTW.mLikeMusic));
            musicModelView.onMediaInfo(getArtistName(), getAlbumName(),
                    getTrackName(), getAlbumArt(), mTW.mCurrentAPath, mTW.mCurrentPath, mTW.mCurrentIndex + mTW.mCList.mLevel);
            musicModelView.onPlayingState(isPlaying());
            musicModelView.onShuffleRepeat(getShuffleRepeat());
            musicModelView.onMediaPlayer(mMediaPlayer);
        }
    }

    /**
     * Clears the tags and art first, so any failure leaves them null. A file with no MIME type
     * returns early with empty tags. Otherwise the artist goes out at once, the album after 100 ms
     * and the title after 200 ms. Those delayed runnables read mTW when they run, so a newer track
     * within 200 ms sends its own values instead.
     */
    private void retriever(String path) {
        mTW.ArtistName = null;
        mTW.AlbumName = null;
        mTW.TrackName = null;
        if (mTW.mAlbumArt != null) mTW.mAlbumArt = null;
        MediaMetadataRetriever mMediaRetr = new MediaMetadataRetriever();
        try {
            mMediaRetr.setDataSource(path);
            if (mMediaRetr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE) == null) {
                // Released here because the return skips the release at the end.
                mMediaRetr.release();
                return;
            }
            mTW.ArtistName = mMediaRetr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            mTW.AlbumName = mMediaRetr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            mTW.TrackName = mMediaRetr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);

            try {
                // A missing title falls back to the file name, and a missing artist or album
                // becomes a single space. If getFileName is also null, the first getBytes call
                // throws. The catch then skips every MCU send, but the broadcast still goes out.
                if (TextUtils.isEmpty(mTW.TrackName)) mTW.TrackName = getFileName();
                if (TextUtils.isEmpty(mTW.ArtistName)) mTW.ArtistName = " ";
                if (TextUtils.isEmpty(mTW.AlbumName)) mTW.AlbumName = " ";

                mTW.TrackName.getBytes(StandardCharsets.UTF_16LE);
                mTW.ArtistName.getBytes(StandardCharsets.UTF_16LE);
                mTW.AlbumName.getBytes(StandardCharsets.UTF_16LE);

                sendMcuInfo(0, mTW.ArtistName);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendMcuInfo(1, mTW.AlbumName);
                    }
                }, 100);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendMcuInfo(2, mTW.TrackName);
                    }
                }, 200);

            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
            // Sent after the MCU step whatever its outcome, with the same possibly defaulted
            // values.
            notifyMusicInfo(mTW.TrackName, mTW.ArtistName, mTW.AlbumName, path);
            byte[] bm = mMediaRetr.getEmbeddedPicture();
            // decodeByteArray returns null for bytes it cannot decode, so the art then stays null.
            if (bm != null) mTW.mAlbumArt = BitmapFactory.decodeByteArray(bm, 0, bm.length);
        } catch (Exception exx) {
            Log.i(TAG, "" + exx.toString());
        }
        // A separate try, so that a failure on release is only logged.
        try {
            mMediaRetr.release();
        } catch (Exception e) {
            Log.i(TAG, "" + e.toString());
        }
    }

    /**
     * Receivers must read these exact extra keys, including "musicaArtist" as spelled.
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
     * Half volume on both channels while ducked, and full volume otherwise. It is driven by
     * RETURN_MOVIE 7 and 8, by onResume, and by mount recovery.
     */
    private void duck(boolean on) {
        if (on) {
            mMediaPlayer.setVolume(0.5f, 0.5f);
        } else {
            mMediaPlayer.setVolume(1.0f, 1.0f);
        }
    }

    /**
     * Goes through nextMusic, so the step is queued and acted on only while mSource is 3.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            nextMusic();
        }
    };

    /**
     * Each error first tells the views that playback stopped. mHints is a window of seven uptime
     * stamps. An error within 700 ms of the last one shifts the window and appends a stamp, and a
     * longer gap clears it. mHints[0] is nonzero only once seven close errors are stored, and then
     * it is at most 4200 ms old, so the window resets and isError is set. Returning true stops
     * MediaPlayer from also calling onCompletion.
     */
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            for (MusicModelView musicModelView : musicModelViews) {
                musicModelView.onPlayingState(false);
            }
            if (mHints[mHints.length - 1] > 0) {//判断上一个值
                if ((SystemClock.uptimeMillis() - mHints[mHints.length - 1]) <= 700) {//与当前时间差。
                    System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);//拷贝数组
                    mHints[mHints.length - 1] = SystemClock.uptimeMillis();
                    if ((SystemClock.uptimeMillis() - mHints[0]) <= 5000) {//当不超过5000时
                        mHints = new long[mHintsLength];
                        isError = true;
                        nextMusic();
                    }
                } else {//当大于700时清空数组
                    mHints = new long[mHintsLength];//记录7个数据
                }
            } else {
                // The first error of a burst, or the first after a clear, only records its time.
                mHints[mHints.length - 1] = SystemClock.uptimeMillis();
            }
            return true;
        }
    };

    /**
     * Size of the mHints window. isError is a one-shot flag consumed by nextMusic.
     */
    private int mHintsLength =7;
    private boolean  isError =false;
    private long[] mHints = new long[mHintsLength];

    /**
     * The T-prefixed values are type codes put in the low nibble of the 0x510 write. The other
     * values are bit flags tested against mcuInfo. MCU_INFO_NULL allows the UTF-16 fallback in the
     * GBK and GB2312 branches.
     */
    private static final int MCU_INFO_TUTF8 = 0;
    private static final int MCU_INFO_TU16 = 1;
    private static final int MCU_INFO_TGBK = 2;
    private static final int MCU_INFO_TGB2312 = 3;
    private static final int MCU_INFO_UTF8 = 1;
    private static final int MCU_INFO_U16 = 2;
    private static final int MCU_INFO_GBK = 4;
    private static final int MCU_INFO_GB2312 = 8;
    private static final int MCU_INFO_NULL = 128;
    /**
     * Set from the first byte of a 0x0510 message whose arg1 is 0xff. While it is 0, no flag
     * matches, so sendMcuInfo writes nothing for a non-null string.
     */
    private int mcuInfo = 0;

    /**
     * Built with the Callback constructor, so it runs on the Looper of the thread that first calls
     * getInstant. All ticks, steps, delayed sends and incoming messages therefore run one at a
     * time there.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @SuppressLint("SdCardPath")
        @Override
        public boolean handleMessage(Message msg) {
            // An exception in any case is logged and swallowed. In PROGRESS, a throw before the
            // re-post ends the tick chain until playMusic starts it again.
            try {
                switch (msg.what) {
                    case 0x0301:
                        // The source is in the low byte. Any source other than 3 pauses playback,
                        // and NEXT and PREV are ignored until it is 3 again.
                        mTW.mSource = msg.arg1 & 0xff;
                        if ((mTW.mSource != 3) && isPlaying()) pauseMusic();
                        break;
                    // Reschedules itself every second even when not playing, so the chain runs
                    // until pauseMusic, prepare or stopMusic removes it.
                    case PROGRESS: {
                        if (isPlaying()) {
                            int duration = getDuration();
                            int pos = getCurrentPosition();
                            mTW.mCurrentPos = pos;
                            if (duration < 0) duration = 0;
                            if (pos < 0) pos = 0;
                            // A position past the duration skips this tick; the next one is still
                            // queued.
                            if (pos > duration) {
                                mHandler.removeMessages(PROGRESS);
                                mHandler.sendEmptyMessageDelayed(PROGRESS, 1000);
                                return true;
                            }
                            // The time is packed as hours, minutes and seconds in separate bytes.
                            // Example: 3725000 ms is 3725 s, so h1 m2 s5, packed as 0x010205.
                            // Hours wrap at 24.
                            int seconds = pos / 1000;
                            int scurr = seconds % 60;
                            int mcurr = (seconds / 60) % 60;
                            int hcurr = (seconds / 60 / 60) % 24;
                            mTW.mCurrentPos = pos;
                            for (MusicModelView musicModelView : musicModelViews) {
                                musicModelView.onProgressBar(mTW.mCurrentPos, duration);
                            }
                            // MediaPlayer reports -1 when the duration is unknown. That value was
                            // clamped to 0, so progress becomes 0.
                            int progress = (duration > 0) ? pos * 100 / duration : 0;
                            // Sends a 1-based track number and the playlist length.
                            mTW.media(1, mTW.mCurrentIndex + 1,
                                    mTW.mPlaylistRecord.mCLength, (hcurr << 16) | (mcurr << 8) | scurr, progress);
                            // Sends the same status byte as notifyChange, without the title.
                            mTW.write(0x9f00, 3, (isPlaying() ? 0x80 : 0) | (progress & 0x7f));
                            mTW.write(0x303, 3, ((progress & 0x7f) | (isPlaying() ? 0x80 : 0)));
                        }
                        mHandler.removeMessages(PROGRESS);
                        mHandler.sendEmptyMessageDelayed(PROGRESS, 1000);
                        break;
                    }
                    case NEXT:
                        if (mTW.mSource == 3) _next();
                        break;
                    case PREV:
                        if (mTW.mSource == 3) _prev();
                        break;
                    // arg1 selects the action: 1 toggle play, 2 save, 3 next, 4 prev, 5 play if
                    // paused, 6 pause if playing, 7 and 8 duck on and off, 9 forward 15 s, 10 back
                    // 10 s. Any other value is ignored.
                    case RETURN_MOVIE: {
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
                              if (!isPlaying()) playMusic();
                                break;
                            case 6:
                               if(isPlaying()) pauseMusic();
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
                            case 10:
                                setrew();
                                break;
                        }
                        break;
                    }
                    // Drops any copies still queued, so a burst of notifyChange calls yields one
                    // view refresh.
                    case UPDATE_VIEW:
                        mHandler.removeMessages(UPDATE_VIEW);
                        updateInfo();
                        break;
                    // arg1 is the volume kind (1 SD, 2 USB, 3 internal), obj is the volume name,
                    // and arg2 is 0 for removal or anything else for addition. Example: arg1 2,
                    // obj "sda1" and mSDKINTisL true give "/mnt/usbhost/sda1".
                    case RETURN_MOUNT:
                        XTLog.i("RETURN_MOUNT");
                        String mPath = null;
                        switch (msg.arg1) {
                            case 1:
                                if (mSDKINTisL) {
                                    mPath = "/mnt/" + msg.obj;
                                } else {
                                    mPath = "/storage/" + msg.obj;
                                }
                                if (msg.arg2 == 0) {
                                    mTW.removeRecordSD(mPath);
                                } else {
                                    mTW.addRecordSD(mPath);
                                }
                                break;
                            case 2:
                                if (mSDKINTisL) {
                                    mPath = "/mnt/usbhost/" + msg.obj;
                                } else {
                                    mPath = "/storage/" + msg.obj;
                                }
                                if (msg.arg2 == 0) {
                                    mTW.removeRecordUSB(mPath);
                                } else {
                                    mTW.addRecordUSB(mPath);
                                }
                                break;
                            case 3:
                                mPath = "/mnt/sdcard/iNand";
                                if (msg.arg2 == 0) {
                                    mTW.mMediaRecord.clearRecord();
                                } else {
                                    mTW.loadVolume(mTW.mMediaRecord, mPath);
                                }
                                break;
                        }
                        // When a volume holding the current folder is added, nothing is playing
                        // and the service is 0x3, the track is prepared again and resumed at
                        // mCurrentPos. A removal takes no playback action here.
                        if (mTW.mCurrentPath != null) {
                            if (mTW.mCurrentPath.startsWith(mPath)) {
                                if (msg.arg2 == 0) {
                                } else {
                                    if (!isPlaying() && mTW.getService() == 0x3) {
                                        if (prepare(mTW.mCurrentAPath) == 0) {
                                            if (!isPlaying()) {
                                                seekTo(mTW.mCurrentPos);
                                                playMusic();
                                            }
                                        }
                                        duck(false);
                                    }
                                }
                            }
                        }
                        for (MusicModelView musicModelView : musicModelViews) {
                            musicModelView.onCurrentCList(mTW.mCList);
                        }
                        break;
                    // Posted five seconds after the background scan in updateInandFiles. It
                    // reloads the internal records and refreshes the lists.
                    case UPDATE_INAND_FILRS:
                        mTW.loadVolume(mTW.mMediaRecord, "/mnt/sdcard/iNand");
                        for (MusicModelView musicModelView : musicModelViews) {
                            musicModelView.onCurrentCList(mTW.mCList);
                        }
                        break;
                    case 0x0203: {
                        /* bit 31: mute state */
                        for (MusicModelView musicModelView : musicModelViews) {
                            Log.d("Tamsin", "handleMessage: " + ((msg.arg1 & 0x80000000) == 0x80000000));
                            musicModelView.onMuteState(((msg.arg1 & 0x80000000) == 0x80000000));
                        }
                        break;
                    }
                    // Stores the capability byte that sendMcuInfo reads. A non-byte-array or empty
                    // payload is logged and leaves mcuInfo unchanged.
                    case 0x0510: {
                        try {
                            byte[] data = (byte[]) msg.obj;
                            if (msg.arg1 == 0xff) {
                                mcuInfo = data[0] & 0xff;
                                Log.d(TAG, "music XTL: " + mcuInfo);
                            }
                            break;
                        } catch (Exception e) {
                            Log.e(TAG, "handleMessage: 0x0510:" + e.getMessage());
                        }
                    }
                }
            } catch (Exception exx) {
                Log.i(TAG, "" + exx.toString());
            }
            // Returning false lets Handler also run its own handleMessage, which does nothing for
            // a plain Handler.
            return false;
        }
    });

    @Override
    public void openPlayList() {
        mTW.mCList = mTW.mPlaylistRecord;
        for (MusicModelView musicModelView : musicModelViews) {
            musicModelView.onCurrentCList(mTW.mCList);
        }
    }

    @Override
    public void openSDList() {
        if (isContinuousClick(1)) {
            if (mTW.mSDRecordArrayList.size() > 0) {
                mTW.mSDRecordLevel++;
                if (mTW.mSDRecordLevel >= mTW.mSDRecordArrayList.size()) mTW.mSDRecordLevel = 0;
                mTW.mCList = mTW.mSDRecordArrayList.get(mTW.mSDRecordLevel);
            } else {
                mTW.mCList = mTW.mSDRecord;
            }
        } else {
            if (mTW.mSDRecordArrayList.size() > 0) {
                if (mTW.mSDRecordLevel >= mTW.mSDRecordArrayList.size()) mTW.mSDRecordLevel = 0;
                mTW.mCList = mTW.mSDRecordArrayList.get(mTW.mSDRecordLevel);
            } else {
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
        if (isContinuousClick(2)) {
            if (mTW.mUSBRecordArrayList.size() > 0) {
                mTW.mUSBRecordLevel++;
                if (mTW.mUSBRecordLevel >= mTW.mUSBRecordArrayList.size())
                    mTW.mUSBRecordLevel = 0;
                mTW.mCList = mTW.mUSBRecordArrayList.get(mTW.mUSBRecordLevel);
            } else {
                mTW.mCList = mTW.mUSBRecord;
            }
        } else {
            if (mTW.mUSBRecordArrayList.size() > 0) {
                if (mTW.mUSBRecordLevel >= mTW.mUSBRecordArrayList.size())
                    mTW.mUSBRecordLevel = 0;
                mTW.mCList = mTW.mUSBRecordArrayList.get(mTW.mUSBRecordLevel);
            } else {
                mTW.mCList = mTW.mUSBRecord;
            }
        }
        for (MusicModelView musicModelView : musicModelViews) {
            musicModelView.onCurrentCList(mTW.mCList);
        }
    }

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

    /**
     * Returns true when the same list button was pressed last, and records the button either way.
     */
    private boolean isContinuousClick(int action) {
        if (onclick == action) return true;
        onclick = action;
        return false;
    }

    @Override
    public void setListItemPosition(int position) {
        if (mTW.mCList.mIndex == 4) {
            mTW.mCurrentAPath = mTW.mLikeMusic.get(position).mPath;
            mTW.mCurrentPath = mTW.mCurrentAPath.substring(0, mTW.mCurrentAPath.lastIndexOf("/"));
            // The playlist is replaced by the favourites before the play order is built, so
            // toRPlaylist sees the same entries as mLikeMusic.
            mTW.mPlaylistRecord.copyLName(mTW.mLikeRecord);
            mTW.toRPlaylist(position);
            current(0, false);
        } else {
            if (mTW.mCList.mLevel != 0 && position == 0) {
                mTW.mCList = mTW.mCList.mPrev;
            } else {
                if (mTW.mCList.mLevel != 0)
                    position--;
                if (mTW.mCList.mLevel == 0 && mTW.mCList.mIndex != 0) {
                    Record record = mTW.mCList.getNext(position);
                    // Only a folder never opened before is loaded from disk. Later taps reuse the
                    // record linked through setNext.
                    if (record == null) {
                        record = new Record(mTW.mCList.mLName[position].mName, mTW.mCList.mIndex, mTW.mCList.mLevel + 1, mTW.mCList);
                        mTW.loadFile(mContext, record, mTW.mCList.mLName[position].mPath);
                    }
                    mTW.mCList.setNext(record);
                    mTW.mCList = record;
                } else {
                    mTW.mCurrentIndex = position;
                    mTW.mCurrentAPath = mTW.mCList.mLName[position].mPath;
                    String path = mTW.mCurrentAPath.substring(0, mTW.mCurrentAPath.lastIndexOf("/"));
                    // Only level 1 folders replace the playlist. A top-level playlist tap plays
                    // from the existing playlist.
                    if (path != null && mTW.mCList.mLevel == 1) {
                        mTW.mPlaylistRecord.copyLName(mTW.mCList);
                    }
                    mTW.toRPlaylist(position);
                    mTW.mCurrentPath = path;
                    current(0, false);
                }
            }
        }
        for (MusicModelView musicModelView : musicModelViews) {
            musicModelView.onCurrentCList(mTW.mCList);
        }
    }

    @Override
    public void setCollectionItem(MusicName mMusicName, boolean collection) {
        if (!TextUtils.isEmpty(mMusicName.mPath)) {
            if (!collection) {
                CollectionUtils.removeMusicFromCollectionList(mMusicName.mPath, mTW.mLikeMusic);
            } else {
                CollectionUtils.addMusicToCollectionList(mMusicName, mTW.mLikeMusic);
            }
            CollectionUtils.saveCollectionMusicList(mContext, mTW.mLikeMusic);
        }
        for (MusicModelView musicModelView : musicModelViews) {
            musicModelView.onIsCollection(CollectionUtils.itBeenCollected(mContext, mTW.mCurrentAPath, mTW.mLikeMusic));
        }
        if (mTW.mCList.mIndex == 4) {
            openCollectList();
        }
    }

    @Override
    public void setCollection() {
        if (!TextUtils.isEmpty(mTW.mCurrentAPath)) {
            if (CollectionUtils.itBeenCollected(mContext, mTW.mCurrentAPath, mTW.mLikeMusic)) {
                CollectionUtils.removeMusicFromCollectionList(mTW.mCurrentAPath, mTW.mLikeMusic);
                for (MusicModelView musicModelView : musicModelViews) {
                    musicModelView.onIsCollection(false);
                }
            } else {
                CollectionUtils.addMusicToCollectionList(new MusicName(getFileName(), getFilePath()), mTW.mLikeMusic);
                for (MusicModelView musicModelView : musicModelViews) {
                    musicModelView.onIsCollection(true);
                }
            }
            CollectionUtils.saveCollectionMusicList(mContext, mTW.mLikeMusic);
            for (MusicModelView musicModelView : musicModelViews) {
                musicModelView.onIsCollection(CollectionUtils.itBeenCollected(mContext, mTW.mCurrentAPath, mTW.mLikeMusic));
            }
        }
    }

    /**
     * Returns null once mCurrentIndex reaches the playlist length.
     */
    public String getFilePath() {
        if (mTW.mCurrentIndex < mTW.mPlaylistRecord.mCLength)
            return mTW.mPlaylistRecord.mLName[mTW.mCurrentIndex].mPath;
        return null;
    }

    public String getFileName() {
        if (mTW.mCurrentIndex < mTW.mPlaylistRecord.mCLength)
            return mTW.mPlaylistRecord.mLName[mTW.mCurrentIndex].mName;
        return null;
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
     * Inverse of onShowRepeat. Any other pair, such as repeat 0 from saved data, gives -1.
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

    /**
     * The high nibble holds the field (0 artist, 1 album, 2 title), and the low nibble holds the
     * text type. Example: a title sent as GBK is 2 << 4 | 2 = 0x22. The first matching flag picks
     * the branch, in the order UTF8, U16, GBK, GB2312. A null string sends length 0 with no data.
     */
    private void sendMcuInfo(int index, String str) {
        if (str == null) {
            mTW.write(0x510, index << 4, 0, null);
        } else if ((mcuInfo & MCU_INFO_UTF8) == MCU_INFO_UTF8) {
            byte[] data = null;
            try {
                data = str.getBytes("UTF-16");
            } catch (Exception eex) {
            }
            mTW.write(0x510, index << 4 | MCU_INFO_TUTF8, (data != null) ? data.length : 0, data);
        } else if ((mcuInfo & MCU_INFO_U16) == MCU_INFO_U16) {
            byte[] data = null;
            try {
                data = str.getBytes("Unicode");
            } catch (Exception eex) {
            }
            mTW.write(0x510, index << 4 | MCU_INFO_TU16, (data != null) ? data.length : 0, data);
        } else if ((mcuInfo & MCU_INFO_GBK) == MCU_INFO_GBK) {
            byte[] data = null;
            int type = MCU_INFO_TGBK;
            try {
                // String.getBytes with a charset name throws when the charset is unsupported, so a
                // null result means the next fallback is tried.
                data = str.getBytes("GBK");
            } catch (Exception eex) {
            }
            if ((data == null)) {
                try {
                    data = str.getBytes("GB2312");
                } catch (Exception eex) {
                }
                type = MCU_INFO_TGB2312;
            }
            // If every attempt fails and the NULL flag is clear, a zero-length write still goes
            // out with the last type that was tried.
            if ((data == null)) {
                if ((mcuInfo & MCU_INFO_NULL) == MCU_INFO_NULL) {
                    try {
                        data = str.getBytes("UTF-16");
                    } catch (Exception eex) {
                    }
                    type = MCU_INFO_TUTF8;
                }
            }
            mTW.write(0x510, index << 4 | type, (data != null) ? data.length : 0, data);
        } else if ((mcuInfo & MCU_INFO_GB2312) == MCU_INFO_GB2312) {
            byte[] data = null;
            int type = MCU_INFO_TGB2312;
            try {
                data = str.getBytes("GB2312");
            } catch (Exception eex) {
            }
            if ((data == null)) {
                try {
                    data = str.getBytes("GBK");
                } catch (Exception eex) {
                }
                type = MCU_INFO_TGBK;
            }
            if ((data == null)) {
                if ((mcuInfo & MCU_INFO_NULL) == MCU_INFO_NULL) {
                    try {
                        data = str.getBytes("UTF-16");
                    } catch (Exception eex) {
                    }
                    type = MCU_INFO_TUTF8;
                }
            }
            mTW.write(0x510, index << 4 | type, (data != null) ? data.length : 0, data);
        }
    }

    @Override
    public void setMuteState() {
        mTW.write(0x201, 2, 3, null);
    }

    @Override
    public void updateInandFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new MediaScan().scanMedia("/sdcard/iNand");
                mHandler.removeMessages(UPDATE_INAND_FILRS);
                mHandler.sendEmptyMessageDelayed(UPDATE_INAND_FILRS,5000);
            }
        }).start();
    }

    /**
     * Saves five values under "MUSIC_DATA". mCurrentPos is refreshed only by ticks and pauseMusic,
     * so the saved position can lag playback by up to a second.
     */
    private void saveData() {
        SPUtils.setStringPref(mContext,
                "MUSIC_DATA",
                SPUtils.mCurrentAPath,
                mTW.mCurrentAPath);
        SPUtils.setIntPref(mContext,
                "MUSIC_DATA",
                SPUtils.mCurrentIndex,
                mTW.mCurrentIndex);
        SPUtils.setIntPref(mContext,
                "MUSIC_DATA",
                SPUtils.mCurrentPos,
                mTW.mCurrentPos);
        SPUtils.setIntPref(mContext,
                "MUSIC_DATA",
                SPUtils.mShuffle,
                mTW.mShuffle);
        SPUtils.setIntPref(mContext,
                "MUSIC_DATA",
                SPUtils.mRepeat,
                mTW.mRepeat);
    }

    @Override
    public void setURL(final String url) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                XTLog.i(url);
                seturl(url);
            }
        }, 1500);

    }

    /**
     * A missing file does nothing. The existence check uses the path as given, before it is
     * rewritten. Example: "/storage/emulated/0/Music/a.mp3" becomes "/mnt/sdcard/Music/a.mp3". The
     * whole folder becomes a new "Playlist" record, chained after the current list and made the
     * playlist, and playback starts at the matching track.
     */
    private void seturl(String url) {
        File file = new File(url);
        if (!file.exists()) return;
        if (url.contains("/storage/emulated/0/")) {
            url = url.replace("/storage/emulated/0", "/mnt/sdcard");
        }
        mTW.mCurrentAPath = url;
        mTW.mCurrentPath = url.substring(0, url.lastIndexOf("/"));
        Record tmpRec = new Record("Playlist", 0, 0);
        mTW.loadFile(mContext, tmpRec, mTW.mCurrentPath);
        mTW.mCList.setNext(tmpRec);
        mTW.mCList = tmpRec;
        // mIndex 0 marks the record as a playlist, so later taps in it play tracks instead of
        // opening folders.
        mTW.mCList.mIndex = 0;
        mTW.mPlaylistRecord = mTW.mCList;
        // Track name is the file name without extension. Example: "/a/b/song.mp3" gives "song";
        // a name with no dot is taken whole. The last matching row wins, and no match plays row 0.
        int slash = url.lastIndexOf("/");
        int dot = url.lastIndexOf(".");
        String name = url.substring(slash + 1, dot > slash ? dot : url.length());
        int index = 0;
        for (int i = 0; i < mTW.mCList.mCLength; i++) {
            if (name.equals(mTW.mCList.mLName[i].mName)) index = i;
        }
        mTW.mCurrentIndex = index;
        mTW.toRPlaylist(index);
        current(0, false);
        for (MusicModelView musicModelView : musicModelViews) {
            musicModelView.onCurrentCList(mTW.mCList);
        }
    }


}
