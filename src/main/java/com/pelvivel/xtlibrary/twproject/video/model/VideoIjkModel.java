/*
 * Drives video playback for one shared model. A TWMediaPlayerView plays files chosen from record
 * lists kept on the static TWVideo instance mTW, and a single Handler takes both the codes
 * registered with mTW and this class's own timing messages. Track changes end in current(), which
 * walks the play-order array and calls play() until one entry starts. videoPlay and videoPause
 * start or end a once-per-second PROGRESS loop that writes position and percent back through mTW.
 * setmVideoModelView and onCreate must run before the rest, onDestory closes mTW and sets it to
 * null, and saveData keeps the state in the VIDEO_DATA preferences.
 */
package com.pelvivel.xtlibrary.twproject.video.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.pelvivel.xtlibrary.twproject.music.utils.SPUtils;
import com.pelvivel.xtlibrary.twproject.presenter.BasePresenter;
import com.pelvivel.xtlibrary.twproject.utils.MediaScan;
import com.pelvivel.xtlibrary.twproject.video.bean.LName;
import com.pelvivel.xtlibrary.twproject.video.bean.Record;
import com.pelvivel.xtlibrary.twproject.video.utils.CollectionUtils;
import com.pelvivel.xtlibrary.twproject.video.utils.TWVideo;
import com.pelvivel.xtlibrary.twproject.video.view.VideoModelView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.tw.TWMediaPlayerView;

public class VideoIjkModel<P extends BasePresenter> extends BaseVideoMode {

    /**
     * REQUEST_SERVICE is only written out through mTW. REVERSE, RETURN_MOVIE and RETURN_MOUNT are
     * only handled below. UPDATE_VIEW is also posted by notifyChange, and the 0xFF01 to 0xFF05
     * codes are posted by this class to its own handler.
     */
    private static final int REQUEST_SERVICE = 0x9E00;
    private static final int REVERSE = 0x9E1C;
    private static final int UPDATE_VIEW = 0x9E06;
    private static final int RETURN_MOVIE = 0x9E09;
    private static final int RETURN_MOUNT = 0x9E1F;
    private static final int PROGRESS = 0xFF01;
    private static final int NEXT = 0xFF02;
    private static final int PREV = 0xFF03;
    private static final int START = 0xFF04;
    private static final int UPDATE_INAND_FILRS = 0xFF05;//更新iNand文件
    private static final String TAG = "VideoModel";
    /**
     * These are the two values passed to requestService and kept in mService.
     */
    private static final int ACTIVITY_PAUSE = 0x89;
    private static final int ACTIVITY_RUSEME = 0x9;
    private boolean isError = false;
    /**
     * These fields are static, so every instance and every caller of getInstant shares the same
     * view callback and the same mTW.
     */
    private static VideoModelView mVideoModelView;
    private static TWVideo mTW = null;
    private static VideoIjkModel videoModel = null;
    public TWMediaPlayerView mMediaPlayer = null;
    private Context mContext;//上下文
    @Override
    public void setmVideoModelView(VideoModelView videoPresenter) {
        // play() calls this view, so it must be set before onCreate runs current().
        this.mVideoModelView = videoPresenter;
    }
    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static VideoIjkModel getInstant() {
        if (videoModel == null) {
            videoModel = new VideoIjkModel<>();
        }
        return videoModel;
    }
    @Override
    public void onPause() {
        // Recording ACTIVITY_PAUSE makes a START still in flight do nothing, and removing START
        // and PROGRESS ends both the delayed auto-play and the position loop.
        requestService(ACTIVITY_PAUSE);
        mHandler.removeMessages(START);
        mHandler.removeMessages(PROGRESS);
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
        // Reloads the collected videos, records the resumed state and restores full volume, then
        // schedules START one second later. START resumes at mCurrentPos only if mService still
        // holds the resumed value.
        CollectionUtils.getCollectionVideoList(mContext,  mTW.mLikeVideo);
        requestService(ACTIVITY_RUSEME);
        duck(false);
        mTW.write(0x301, 0xFF);
        mTW.write(0x205, 0xFF);
        mHandler.removeMessages(START);
        mHandler.sendEmptyMessageDelayed(START, 1000);
    }

    @Override
    public void onDestory() {
        // saveData reads mTW fields, so it must run before mTW is closed and set to null. Removing
        // the handler under TAG undoes the addHandler done in onCreate.
        saveData();
        mMediaPlayer.setVisibility(View.GONE);
        mMediaPlayer.stopPlayback();
        mTW.removeHandler(TAG);
        mTW.requestSource(false); //还源
        mTW.close();
        mTW = null;
    }

    private void requestService(int activity) {
        // Keeps the requested state for getService, which START checks before playing.
        mService = activity;
        mTW.write(REQUEST_SERVICE, activity);
    }

    private int mService = 0;  //用于记录当前状态
    private int getService() {
        return mService;
    }
    /**
     * Messages run on the looper of the thread that built the instance. An exception in any case
     * is logged and swallowed. false is returned for every message except the early PROGRESS exit.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @SuppressLint("SdCardPath")
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 33281: case 513://双击 home
                        // An arg2 of 16 fires the home callback. Either way control falls into the
                        // brake case, so arg1 also sets the brake flag.
                        if (msg.arg2 == 16) {
                            mVideoModelView.onHomeChick();
                        }
                        // 继续执行刹车状态更新
                    case 517: //刹车
                        mTW.mBrake = (msg.arg1 != 0);
                        mVideoModelView.setBrake(mTW.mBrake);
                        break;

                    case 769: //媒体源
                        // Only the low byte of arg1 is kept. Any source other than 0x09 pauses a
                        // playing video, and NEXT and PREV are ignored until the source is 0x09
                        // again.
                        mTW.mSource = msg.arg1 & 0xFF;
                        mVideoModelView.setSource(mTW.mSource);
                        if (mTW.mSource != 0x09 && isPlaying()) {
                            videoPause();
                        }
                        break;
                        case REVERSE: //倒车状态
                            mVideoModelView.setReverse(msg.arg1 != 0);
                            break;

                    case RETURN_MOVIE:
                        // arg1 is passed to the view before it is acted on. 3 and 4 go through the
                        // queued next and previous steps. 9 and 10 seek 15 s forward and 10 s
                        // back. 7 and 8 halve and restore volume. 6 also cancels a pending START.
                        mVideoModelView.setMovieKey(msg.arg1);
                        switch (msg.arg1) {
                            case 1: //播放/暂停
                                if (isPlaying()) {
                                    videoPause();
                                } else videoPlay();
                                break;
                            case 5://播放
                                if (!isPlaying()) videoPlay();
                                break;
                            case 10:
                                rew();
                                break;
                            case 9:
                                ffwd();
                                break;
                            case 4:
                                prevVideo();
                                break;
                            case 3:
                                nextVideo();
                                break;
                            case 6:
                                if (isPlaying()) videoPause();
                                mHandler.removeMessages(START);
                                break;
                            case 7:
                                duck(true);//降低音量
                                break;
                            case 8:
                                duck(false);
                                break;
                            case 2:
                                saveData();
                                break;
                        }
                        break;
                    case RETURN_MOUNT:
                        // arg1 selects the medium and arg2 0 means removal, anything else
                        // insertion. For SD and USB the root is msg.obj under /mnt/ when
                        // mSDKINTis4 is set, else under /storage/; for example, obj "usb1" with
                        // the flag clear gives /storage/usb1. Other arg1 values leave root null.
                        String root = null;
                        switch (msg.arg1) {
                            case 1: // SD
                                if (mTW.mSDKINTis4) root = "/mnt/"+msg.obj;
                                else root = "/storage/"+msg.obj;
                                if (msg.arg2 == 0) {  //卸载时删除所有数据
                                    mTW.removeRecordSD(root);
                                } else {        //添加所有数据
                                    mTW.addRecordSD(root);
                                }
                                break;
                            case 2: // USB
                                if (mTW.mSDKINTis4) root = "/mnt/"+msg.obj;
                                else root = "/storage/"+msg.obj;
                                if (msg.arg2 == 0) {//删除所有数据
                                    mTW.removeRecordUSB(root);
                                } else {
                                    mTW.addRecordUSB(root);//添加所有U盘数据
                                }
                                break;
                            //加载iNand数据
                            case 3:
                                root = "/mnt/sdcard/iNand";
                                if (msg.arg2 == 0) {
                                    mTW.mMediaRecord.clearRecord();//清除数据
                                } else {
                                    mTW.loadVolume(mTW.mMediaRecord, root);//加载iNand信息
                                }
                                break;
                        }
                        // Only a change under the root of the file being played matters. Removal
                        // clears the playlist and stops. Insertion reloads the playlist from
                        // mCurrentPath and, if resumed but idle, restarts at mCurrentPos through
                        // current().
                        if (mTW.mCurrentPath != null && root != null && mTW.mCurrentPath.startsWith(root)) {
                            if (msg.arg2 == 0) { //清除数据
                                mTW.mPlaylistRecord.clearRecord();//清除数据
                                stop();
                            } else {
                                mTW.loadFile(null, mTW.mPlaylistRecord, mTW.mCurrentPath);
                                if (getService() == ACTIVITY_RUSEME) {//播放过程中重新插入U盘
                                    if (!isPlaying()) {
                                        current(mTW.mCurrentPos, false);
                                        videoPlay();
                                    }
                                }
                            }
                        }
                        // Both lists are pushed to the view after every mount code, matched or
                        // not.
                        mVideoModelView.onCurrentCList(mTW.mCList);
                        mVideoModelView.onPlayCList(mTW.mPlaylistRecord);
                        break;
                    case UPDATE_INAND_FILRS:
                        // Posted five seconds after the background scan in updateInandFiles, so
                        // the reload runs on this handler's thread.
                        mTW.loadVolume(mTW.mMediaRecord, "/mnt/sdcard/iNand");
                        mVideoModelView.onCurrentCList(mTW.mCList);
                        break;
                    case UPDATE_VIEW:
                        // Dropping queued copies first collapses a burst of notifyChange calls
                        // into one updateMediaInfo.
                        mHandler.removeMessages(UPDATE_VIEW);
                        updateMediaInfo();
                        break;
                    case START:
                        // The mask keeps the pause value 0x89 as 0x89 and the resume value 0x09 as
                        // 0x09, so only a resumed state seeks to mCurrentPos and plays.
                        if ((getService() & 0x8F) == ACTIVITY_RUSEME) {
                            seekTo(mTW.mCurrentPos);
                            videoPlay();
                            mMediaPlayer.setVisibility(View.VISIBLE);
                        }
                        break;
                    case NEXT:
                        // NEXT and PREV are queued by nextVideo and prevVideo, so track changes
                        // run one at a time on the handler thread.
                        if (mTW.mSource == 0x09) _next();
                        break;

                    case PREV:
                        if (mTW.mSource == 0x09) _prev();
                        break;

                    case PROGRESS:
                        // Started by videoPlay, this case reposts itself every second until
                        // videoPause or stop removes it. Negative values from the player are
                        // clamped to 0.
                        int cduration = mMediaPlayer.getDuration();
                        int ccurrenttime = mMediaPlayer.getCurrentPosition();
                        mTW.mCurrentPos = ccurrenttime;
                        if (cduration < 0) cduration = 0;
                        if (ccurrenttime < 0) ccurrenttime = 0;
                        // A position past the duration skips the update; the next PROGRESS is
                        // still posted.
                        if (ccurrenttime > cduration) {
                            mHandler.removeMessages(PROGRESS);
                            mHandler.sendEmptyMessageDelayed(PROGRESS, 1000);
                            return true;
                        }
                        // Splits the position into seconds, minutes and hours. For example,
                        // 3725000 ms gives 3725 s and 62 min, which reduce to 5 s, 2 min and 1 h.
                        int scurrenttime = ccurrenttime / 1000;
                        int mcurrenttime = scurrenttime / 60;
                        int hcurrenttime = mcurrenttime / 60;
                        scurrenttime %= 60;
                        mcurrenttime %= 60;
                        hcurrenttime %= 24;

                        mTW.mCurrentPos = ccurrenttime;
                        // The progress bar is updated only when the play state differs from the
                        // one seen on the last tick.
                        if (CurrPlayStart != isPlaying()){
                            CurrPlayStart = isPlaying();
                            mVideoModelView.onProgressBar(mTW.mCurrentPos, cduration);
                        }
                        // This is an integer percent of the duration. For example, 30000 of 120000
                        // ms gives 25, and an unknown duration gives 0.
                        int cprogress = cduration > 0 ? ccurrenttime * 100 / cduration : 0;
                        // The index is sent one-based. The time is packed with seconds in bits 0
                        // to 7, minutes in bits 8 to 15 and hours from bit 16, so 5 s, 2 min, 1 h
                        // packs to 0x010205.
                        mTW.media(1,
                                mTW.mCurrentIndex+1,
                                mTW.mPlaylistRecord.mCLength,
                                scurrenttime | (mcurrenttime << 8) | (hcurrenttime << 16),
                                cprogress);
                        // Both writes carry the percent in the low seven bits and set 0x80 while
                        // playing, so 25 percent while playing gives 0x99.
                        mTW.write(0x9F00, 9, (cprogress & 0x7F) | (isPlaying() ? 0x80 : 0));
                        mTW.write(0x303, 9, (cprogress & 0x7F) | (isPlaying() ? 0x80 : 0));//发送媒体文件进度
                        mVideoModelView.onPlayingState(isPlaying());
                        mHandler.removeMessages(PROGRESS);
                        mHandler.sendEmptyMessageDelayed(PROGRESS, 1000);
                        break;
                }
            }catch (Exception e){
                Log.i(TAG, e.toString());
            }
            return false;
        }
    });
    /**
     * A finished file asks for the next one through the same NEXT guard as a button press.
     */
    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            nextVideo();
        }
    };
    private int mHintsLengh = 7;
    private long[] mHints = new long[mHintsLengh];
    /**
     * Reports a stopped state first. The same file is retried when noError accepts the codes;
     * otherwise playback moves to the next file. Returns true in every case.
     */
    private IMediaPlayer.OnErrorListener errorListener=new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            mVideoModelView.onPlayingState(false);
            if (mMediaPlayer.noError( mp,  what,  extra)) videoPlay();
            else nextVideo();
            return true;
        }
    };

    private String getFileName() {
        // Gives an empty string when mCurrentIndex is at or past the playlist length.
        if (mTW.mCurrentIndex < mTW.mPlaylistRecord.mCLength) {
            return mTW.mPlaylistRecord.mLName[mTW.mCurrentIndex].mName; //获取文件名称
        }
        return "";
    }

    /**
     * Sends the same percent and play bit as the PROGRESS tick, but a position past the duration
     * reports 0 instead of being skipped. It then posts UPDATE_VIEW.
     */
    private void notifyChange() {
        int duration = mMediaPlayer.getDuration();
        int currenttime = mMediaPlayer.getCurrentPosition();
        if (duration < 0) duration = 0;
        if (currenttime < 0) currenttime = 0;
        int progress = (duration > 0 && currenttime <= duration) ? 100 * currenttime / duration : 0;//获取进度条信息
        mTW.write(0x9F00, 9, (progress & 0x7F) | (isPlaying() ? 0x80 : 0));
        mTW.write(0x303, 9, (progress & 0x7F) | (isPlaying() ? 0x80 : 0));//发送媒体文件进度
        mHandler.sendEmptyMessage(UPDATE_VIEW);
    }

    @Override
    public void updateMediaInfo() {
        // Pushes the full state to the view: both lists, the file name, the play icon, the brake
        // flag, the mode code from getShuffleRepeat and whether mCurrentAPath is collected.
        mVideoModelView.onPlayCList(mTW.mPlaylistRecord);//设置播放记录
        mVideoModelView.onCurrentCList(mTW.mCList);//更新当前列表
        mVideoModelView.onMediaName(getFileName());//获取媒体文件名字
        mVideoModelView.onPlayingState(isPlaying());//设置当前暂停播放图标
        mVideoModelView.setBrake(mTW.mBrake);//设置刹车
        mVideoModelView.onShuffleRepeat(getShuffleRepeat());
        mVideoModelView.onIsCollection(CollectionUtils.itBeenCollected(mContext,mTW.mCurrentAPath, mTW.mLikeVideo));
    }

    private void _next() {
        // With mRepeat 2 the order index stays where it is, so next and previous both replay the
        // same entry from its start. Otherwise the index moves one step, and current() handles
        // running off either end. _prev mirrors this.
        if (mTW.mPlaylistRecord.mCLength > 0) {
            if (mTW.mRepeat != 2) mTW.mCurrentRIndex++;
            current(0, false);
        }
    }
    private void _prev() {
        if (mTW.mPlaylistRecord.mCLength > 0) {
            if (mTW.mRepeat != 2) mTW.mCurrentRIndex--;
            current(0, true);
        }
    }
    private void stop() {
        // Stops the player and the PROGRESS loop, then reports the stopped state.
        mMediaPlayer.stopPlayback();
        mHandler.removeMessages(PROGRESS);
        notifyChange();
    }
    private boolean play(int pos) {
        // Returns false without touching the player when mCurrentIndex lies outside the playlist,
        // which lets current() go on to the next order entry. On success the path goes into
        // mCurrentAPath, the view gets the player, playback starts at pos, and the state is saved.
        if (mTW.mCurrentIndex > -1 && mTW.mCurrentIndex < mTW.mPlaylistRecord.mCLength) {
            mTW.mCurrentAPath = mTW.mPlaylistRecord.mLName[mTW.mCurrentIndex].mPath;
            mMediaPlayer.setMPPath(mTW.mCurrentAPath);
            mVideoModelView.onMediaView(mMediaPlayer);//设置视频view
            seekTo(pos);//跳转到播放位置
            videoPlay();//播放
            saveData();//保存播放信息
            return true;
        }
        return false;
    }
    @Override
    public void seekTo(int msec) {
        mMediaPlayer.seekTo(msec);
    }
    /**
     * Steps through the play-order array mTW.mRPlaylist from mTW.mCurrentRIndex until play()
     * accepts an entry; prev true walks backward, false walks forward. pos is used only for the
     * first attempt and is reset to 0 after it, so a resume position never carries over to a
     * different file.
     */
    private void current(int pos, boolean prev) {
        // Locks on mTW while mCurrentRIndex and mCurrentIndex are read and rewritten. A null order
        // array leaves everything unchanged.
        synchronized (mTW) {
            int[] rplaylist = mTW.mRPlaylist;
            if (rplaylist == null) return;
            int length = rplaylist.length;
            if (length > 0) {
                int index = mTW.mCurrentRIndex;
                if (prev) {
                    // A walk that ran past the start stays at -1. The first loop is then skipped,
                    // and only the wrap-around below can play.
                    if (index < -1) index = -1;
                    int i = index;
                    for (; i > -1; i--) {
                        mTW.mCurrentIndex = rplaylist[i];
                        if (play(pos)) {
                            mTW.mCurrentRIndex = i;
                            pos = 0;
                            break;
                        }
                        pos = 0;
                    }
                    // Wraps only when mRepeat is nonzero and the first loop played nothing. It
                    // tries from the last entry down to just above the start index, and stops when
                    // none of them plays.
                    if (mTW.mRepeat != 0 && i == -1) {
                        for (i = length - 1; i > index; i--) {
                            mTW.mCurrentIndex = rplaylist[i];
                            if (play(pos)) {
                                mTW.mCurrentRIndex = i;
                                break;
                            }
                            pos = 0;
                        }
                        if (i == index) {
                            stop();
                        }
                    }
                    // With mRepeat 0, stepping back from order index 0 leaves -1. The model then
                    // parks on entry 0 and stops instead of wrapping.
                    if (mTW.mCurrentRIndex == -1) {
                        mTW.mCurrentRIndex = 0;
                        mTW.mCurrentIndex = rplaylist[mTW.mCurrentRIndex];
                        stop();
                    }
                } else {
                    // Mirrors the backward walk. For example, with length 5 and mCurrentRIndex 5
                    // after _next at the end, the first loop does nothing. A nonzero mRepeat then
                    // tries entries 0 to 4 in turn, while mRepeat 0 parks on entry 4 below and
                    // stops.
                    if (index > length) index = length;
                    int i = index;
                    for (; i < length; i++) {
                        mTW.mCurrentIndex = rplaylist[i];
                        if (play(pos)) {
                            mTW.mCurrentRIndex = i;
                            pos = 0;
                            break;
                        }
                        pos = 0;
                    }
                    if (mTW.mRepeat != 0 && i == length) {
                        for (i = 0; i < index; i++) {
                            mTW.mCurrentIndex = rplaylist[i];
                            if (play(pos)) {
                                mTW.mCurrentRIndex = i;
                                break;
                            }
                            pos = 0;
                        }
                        if (i == index) {
                            stop();
                        }
                    }
                    if (mTW.mCurrentRIndex == length) {
                        mTW.mCurrentRIndex = length - 1;
                        mTW.mCurrentIndex = rplaylist[mTW.mCurrentRIndex];
                        stop();
                    }
                }
            }
        }
    }
    @Override
    public void openPlayList() {
        // Shows the playlist as the current list without changing playback.
        mTW.mCList = mTW.mPlaylistRecord;
        mVideoModelView.onCurrentCList(mTW.mCList);
    }
    @Override
    public void openSDList() {
        // A repeat press of the SD button advances mSDRecordLevel and wraps it, so level 2 of
        // three becomes 0. A first press only resets a level that is out of range. With no leveled
        // records, mSDRecord is shown.
        if (isContinuousClick(1)) {
            if (mTW.mSDRecordArrayList.size() > 0) {
                mTW.mSDRecordLevel += 1;
                if (mTW.mSDRecordLevel >= mTW.mSDRecordArrayList.size())
                    mTW.mSDRecordLevel = 0;
                mTW.mCList = mTW.mSDRecordArrayList.get(mTW.mSDRecordLevel);
            } else {
                mTW.mCList = mTW.mSDRecord;
            }
        } else {
            if (mTW.mSDRecordArrayList.size() > 0) {
                if (mTW.mSDRecordLevel >= mTW.mSDRecordArrayList.size())
                    mTW.mSDRecordLevel = 0;
                mTW.mCList = mTW.mSDRecordArrayList.get(mTW.mSDRecordLevel);
            } else {
                mTW.mCList = mTW.mSDRecord;
            }
        }
        mVideoModelView.onCurrentCList(mTW.mCList);
    }
    @Override
    public void openiNandList() {
        mTW.mCList = mTW.mMediaRecord;
        mVideoModelView.onCurrentCList(mTW.mCList);
    }
    @Override
    public void openUSBList() {
        // Uses the same scheme as openSDList, with action 2 and the USB records.
        if (isContinuousClick(2)) {
            if (mTW.mUSBRecordArrayList.size() > 0) {
                mTW.mUSBRecordLevel += 1;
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
        mVideoModelView.onCurrentCList(mTW.mCList);
    }
    /**
     * Holds the last list action passed to isContinuousClick: 1 for SD, 2 for USB, 4 for the
     * collection, and -1 before any press.
     */
    private int onclick = -1;
    /**
     * Returns true only when the action repeats the previous one, and records the action
     * otherwise.
     */
    private boolean isContinuousClick(int action) {
        if (onclick == action) return true;
        onclick = action;
        return false;
    }
    @Override
    public void setListItemPosition(int position) {
        // When the shown list has mIndex 4, position indexes mLikeVideo, and the collected entries
        // become the playlist. Otherwise lists above level 0 reserve position 0 for going back to
        // mPrev, so position 3 at level 2 selects entry 2.
        if (mTW.mCList.mIndex == 4) {
            mTW.mCurrentAPath = mTW.mLikeVideo.get(position).mPath;
            mTW.mCurrentPath = mTW.mCurrentAPath.substring(0, mTW.mCurrentAPath.lastIndexOf("/"));
            mTW.mPlaylistRecord.copyLName(mTW.mLikeRecord);
            mTW.toRPlaylist(position);
            current(0, false);
        } else {
            if (mTW.mCList.mLevel != 0 && position == 0) {
                mTW.mCList = mTW.mCList.mPrev;
            } else {
                if (mTW.mCList.mLevel != 0) position--;
                // A level-0 list with a nonzero mIndex holds folders. Its child record is reused
                // from getNext or built one level deeper and filled by loadFile, then shown. A
                // level-0 list with mIndex 0, or any deeper list, plays the chosen file instead.
                if (mTW.mCList.mLevel == 0 && mTW.mCList.mIndex != 0)
                {
                    Record record = mTW.mCList.getNext(position);
                    if (record == null) {
                        record = new Record(mTW.mCList.mLName[position].mName,
                                mTW.mCList.mIndex,
                                mTW.mCList.mLevel + 1,
                                mTW.mCList);
                        mTW.loadFile(null, record, mTW.mCList.mLName[position].mPath);
                    }
                    mTW.mCList.setNext(record);
                    mTW.mCList = record;
                } else {
                    mTW.mCurrentIndex = position;
                    mTW.mCurrentAPath = mTW.mCList.mLName[position].mPath;
                    String currentPath = mTW.mCurrentAPath.substring(0, mTW.mCurrentAPath.lastIndexOf("/"));
                    // A file chosen from a level-1 list always makes that list the playlist.
                    if (mTW.mCList.mLevel == 1) {
                        mTW.mPlaylistRecord.copyLName(mTW.mCList);
                    }
                    mTW.toRPlaylist(position);
                    mTW.mCurrentPath = currentPath;
                    current(0, false);
                }
            }
        }
        mVideoModelView.onPlayCList(mTW.mPlaylistRecord);
        mVideoModelView.onCurrentCList(mTW.mCList);
    }
    @Override
    public void setPlayListItemPosition(int position) {
        // Plays the chosen playlist entry from its start and leaves the playlist as it is.
        mTW.mCurrentIndex = position;
        mTW.mCurrentAPath = mTW.mPlaylistRecord.mLName[position].mPath;
        mTW.mCurrentPath = mTW.mCurrentAPath.substring(0, mTW.mCurrentAPath.lastIndexOf("/"));
        mTW.toRPlaylist(position);
        current(0, false);
    }
    private boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }
    private void duck(boolean enable) {
        // Ducking sets both channels to 0.5, and false restores 1.0.
        if (enable) {
            mMediaPlayer.setVolume(1.0f * 0.5f, 1.0f * 0.5f);
        } else {
            mMediaPlayer.setVolume(1.0f, 1.0f);
        }
    }
    @Override
    public void rew() {
        int pos;
        // Acts only while playing. It seeks 10 s back only when the result stays strictly inside
        // the file, so at 8 s (giving -2000 ms) nothing happens instead of a jump to the start.
        if (mMediaPlayer.isPlaying()) {
            pos = mMediaPlayer.getCurrentPosition();
            pos -= 10000;
            if (pos > 0 && pos < mMediaPlayer.getDuration()) {
                mMediaPlayer.seekTo(pos);
            }
        }
    }
    @Override
    public void ffwd() {
        int pos;
        // Follows the same rule forward with a 15 s step, so a press within 15 s of the end is
        // ignored.
        if (mMediaPlayer.isPlaying()) {
            pos = mMediaPlayer.getCurrentPosition();
            pos += 15000;
            if (pos > 0 && pos < mMediaPlayer.getDuration()) {
                mMediaPlayer.seekTo(pos);
            }
        }
    }

    /**
     * Holds the play state seen at the last PROGRESS tick.
     */
    private boolean CurrPlayStart = false;
    private boolean hasNoMessagesNP() {
        // True when neither NEXT nor PREV is queued, so rapid presses or a completion arriving
        // during a pending change post at most one track change.
        return !mHandler.hasMessages(NEXT) && !mHandler.hasMessages(PREV);
    }
    @Override
    public void nextVideo() {
        if (hasNoMessagesNP() && !isError) mHandler.sendEmptyMessage(NEXT);
    }
    @Override
    public void prevVideo() {
        if (hasNoMessagesNP() && !isError) mHandler.sendEmptyMessage(PREV);
    }

    @Override
    public void videoPlay() {
        // Acts only when not playing. It requests the source through mTW, starts the player, and
        // restarts the PROGRESS loop with a 1.5 s first delay.
        if (!isPlaying()) {
            mTW.requestSource(true);
            mMediaPlayer.start();
            mHandler.removeMessages(PROGRESS);
            mHandler.sendEmptyMessageDelayed(PROGRESS, 1500);
            notifyChange();
        }
    }

    @Override
    public void videoPause() {
        if (isPlaying()) {
            // The pause position goes into mCurrentPos, so saveData and a later START resume
            // there.
            mTW.mCurrentPos = mMediaPlayer.getCurrentPosition();
            mMediaPlayer.pause();
            mHandler.removeMessages(PROGRESS);
            notifyChange();
        }
    }

    private void saveData() {
        // Called on every successful play(), on command 2 and in onDestory.
        SPUtils.setStringPref(mContext, "VIDEO_DATA", SPUtils.mCurrentAPath, mTW.mCurrentAPath);//当前路径
        SPUtils.setIntPref(mContext, "VIDEO_DATA", SPUtils.mCurrentIndex, mTW.mCurrentIndex);//当前位置
        SPUtils.setIntPref(mContext, "VIDEO_DATA", SPUtils.mCurrentPos, mTW.mCurrentPos);//当前进度
        SPUtils.setIntPref(mContext, "VIDEO_DATA",SPUtils.mShuffle ,mTW.mShuffle );//播放顺序模式
        SPUtils.setIntPref(mContext, "VIDEO_DATA",SPUtils.mRepeat , mTW.mRepeat);//播放模式

    }

    private int getShuffleRepeat() {
        // Mirrors onShowRepeat. Any pair outside the three shown, such as a repeat of 0, gives -1.
        if (mTW.mShuffle == 0 && mTW.mRepeat == 1) {
            return 0; // 循环全部
        } else if (mTW.mShuffle == 0 && mTW.mRepeat == 2) {
            return 1; // 单个循环
        } else if (mTW.mShuffle == 1 && mTW.mRepeat == 1) {
            return 2; // 随机播放
        }
        return -1;
    }
    @Override
    public void setMuteState() {
    }
    /*
    收藏列表
     */
    @Override
    public void openCollectList() {
        // Records action 4, so that a following SD or USB press counts as a first press.
        isContinuousClick(4);
        // Rebuilds mLikeRecord from mLikeVideo on each call, so the shown list matches the
        // collection, which is then saved.
        LName[] lNames = new LName[mTW.mLikeVideo.size()];
        for (int i = 0; i<mTW.mLikeVideo.size();i++){
            lNames[i] = new LName(mTW.mLikeVideo.get(i).mName,mTW.mLikeVideo.get(i).mPath,true);
        }
        mTW.mLikeRecord.mLName =lNames;
        mTW.mLikeRecord.mLength = mTW.mLikeVideo.size();
        mTW.mCList  = mTW.mLikeRecord;
        mVideoModelView.onCurrentCList(mTW.mCList);
        CollectionUtils.saveCollectionVideoList(mContext, mTW.mLikeVideo);
    }
    //取消、添加
    @Override
    public void setCollectionItem(LName lName, boolean collection) {
        // An empty path skips the change but still refreshes the indicator. If the collection list
        // is on screen, it is rebuilt.
        if (!TextUtils.isEmpty(lName.mPath)) {
            if (!collection) {
                CollectionUtils.removeVideoFromCollectionList(lName.mPath, mTW.mLikeVideo);
            }else {
                CollectionUtils.addVideoToCollectionList(lName,mTW.mLikeVideo);
            }
            CollectionUtils.saveCollectionVideoList(mContext, mTW.mLikeVideo);
        }
        mVideoModelView.onIsCollection(CollectionUtils.itBeenCollected(mContext, mTW.mCurrentAPath, mTW.mLikeVideo));
        if (mTW.mCList.mIndex == 4) {
            openCollectList();
        }
    }

    public String getFilePath() {
        // Unlike getFileName, this returns null when mCurrentIndex is past the playlist.
        if (mTW.mCurrentIndex < mTW.mPlaylistRecord.mCLength) {//获取当前文件路径
            return mTW.mPlaylistRecord.mLName[mTW.mCurrentIndex].mPath;
        }
        return null;
    }

    @Override
    public void setCollection() {
        //设置收藏
        if (!TextUtils.isEmpty(mTW.mCurrentAPath)) {
            // Toggles the collected state of mCurrentAPath. An add stores the name and path of the
            // current playlist entry.
            if (CollectionUtils.itBeenCollected(mContext, mTW.mCurrentAPath, mTW.mLikeVideo)) {
                CollectionUtils.removeVideoFromCollectionList(mTW.mCurrentAPath, mTW.mLikeVideo);
                mVideoModelView.onIsCollection(false);
            }else{
                CollectionUtils.addVideoToCollectionList(new LName(getFileName(),getFilePath()),mTW.mLikeVideo);
                mVideoModelView.onIsCollection(true);
            }
            CollectionUtils.saveCollectionVideoList(mContext, mTW.mLikeVideo);
            mVideoModelView.onIsCollection(CollectionUtils.itBeenCollected(mContext, mTW.mCurrentAPath, mTW.mLikeVideo));
        }
    }

    @Override
    public void setBrakeSetting(int type) {
    }

    @Override
    public void updateInandFiles() {
        //更新Library
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The scan runs off the handler thread. The reload is then posted five seconds
                // later, and a repeated call replaces any reload still pending.
                new MediaScan().scanMedia("/sdcard/iNand");//扫描文件数据信息
                mHandler.removeMessages(UPDATE_INAND_FILRS);
                mHandler.sendEmptyMessageDelayed(UPDATE_INAND_FILRS,5 * 1000);
            }
        }).start();
    }

    //初始化
    @Override
    public void onCreate(Context context,boolean isSdkIntL,boolean isIjkMode ) {
        // mTW is opened and the handler registered only when mTW is null, so a second onCreate
        // keeps the existing instance. A new player view is built on every call. The last step
        // resumes the saved order entry at mCurrentPos.
        mContext = context;
        if (mTW == null) {
            mTW = TWVideo.open(isSdkIntL,isIjkMode,context);
            mTW.addHandler(TAG, mHandler);
        }
        CollectionUtils.getCollectionVideoList(context,mTW.mLikeVideo);
        mMediaPlayer = new TWMediaPlayerView(context) {
            @Override
            public int currentAspectRatio() {
                return 4;
            }
        };
        mMediaPlayer.setOnCompletionListener(completionListener);
        mMediaPlayer.setOnErrorListener(errorListener);
        current(mTW.mCurrentPos, false);
    }
    @Override
    public void getRecord() {
        mTW.initRecord();
    }
    @Override
    public void onShowRepeat(int type) {
        switch (type) {
            case 0:
                mTW.mRepeat = 1;// 循环全部
                mTW.mShuffle= 0;// 取消随机
                // Modes 0 and 2 rebuild the play order from the current index. Mode 1 leaves it as
                // is, because _next and _prev do not move the order index while mRepeat is 2.
                // Other type values change nothing but still refresh the view.
                mTW.toRPlaylist(mTW.mCurrentIndex);
                break;

            case 1:
                mTW.mShuffle= 0;// 取消随机
                mTW.mRepeat = 2;// 单个循环
                break;

            case 2:
                //开启随机播放
                mTW.mRepeat = 1;
                mTW.mShuffle= 1;
                mTW.toRPlaylist(mTW.mCurrentIndex);
                break;
        }
        mVideoModelView.onShuffleRepeat(getShuffleRepeat());
    }
}
