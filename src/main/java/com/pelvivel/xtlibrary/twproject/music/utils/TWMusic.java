package com.pelvivel.xtlibrary.twproject.music.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.tw.john.TWUtil;
import android.webkit.MimeTypeMap;

import com.pelvivel.xtlibrary.twproject.music.bean.MusicName;
import com.pelvivel.xtlibrary.twproject.music.bean.Record;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

/**
 * The music link to the head unit, shared by the music models, with the state they share: the
 * lists of the volumes, the playlist and its play order, the current track and the favourites.
 */
public class TWMusic extends TWUtil {

    private static final String MUSIC_DATA = "MUSIC_DATA";
    private static final String INAND = "/mnt/sdcard/iNand";

    /**
     * The number of open() calls not yet matched by close().
     */
    private static int mCount = 0;

    /**
     * The current track: its row in the playlist, its path, its folder and its position in ms.
     * They are static, so a model can read them without the link.
     */
    public static int mCurrentIndex;
    public static String mCurrentAPath;
    public static String mCurrentPath;
    public static int mCurrentPos;

    /**
     * Nonzero makes toRPlaylist shuffle.
     */
    public int mShuffle;
    public int mRepeat;
    /**
     * The source the head unit plays, as its 0x301 message reports it; 3 is music.
     */
    public int mSource;
    private int mService;

    /**
     * The play order: rows of the playlist, and the place of the current one in it.
     */
    public int[] mRPlaylist;
    public int mCurrentRIndex;

    public Record mPlaylistRecord = new Record("Playlist", 0, 0);
    /**
     * Shown when no SD volume is in mSDRecordArrayList; mSDRecordLevel picks the volume shown.
     */
    public Record mSDRecord = new Record("SD", 1, 0);
    public ArrayList<Record> mSDRecordArrayList = new ArrayList<>();
    public int mSDRecordLevel;
    public Record mUSBRecord = new Record("USB", 2, 0);
    public ArrayList<Record> mUSBRecordArrayList = new ArrayList<>();
    public int mUSBRecordLevel;
    public Record mMediaRecord = new Record("iNand", 3, 0);
    public Record mLikeRecord = new Record("Like", 4, 0);
    /**
     * The list on screen.
     */
    public Record mCList = mPlaylistRecord;
    public ArrayList<MusicName> mLikeMusic = new ArrayList<>();

    /**
     * The tags of the current track.
     */
    public String ArtistName;
    public String AlbumName;
    public String TrackName;
    public Bitmap mAlbumArt;

    private TWMusic(int serviceID) {
        super(serviceID);
    }

    /**
     * The first caller opens the shared link and restores the last track from MUSIC_DATA, with the
     * playlist of its folder; later callers only bump the count. The two flags (the platform is
     * API 19 or lower, the caller plays with the ijk player) change nothing in the shared state.
     */
    public static TWMusic open(boolean sdkIsL, boolean ijkMode, Context context) {
        if (mCount++ == 0) {
            if (TWCommandHolder.mTW.open(new short[] {
                                            0x203, 0x301, 0x510, (short) 0x9e03,
                                            (short) 0x9e06, (short) 0x9e1f,
                                }) != 0) {
                // Undo the increment so the next open() retries the open.
                mCount--;
                return null;
            }
            TWCommandHolder.mTW.start();
            // Restores the saved state on the first open only. The context of later callers is
            // never used.
            TWCommandHolder.mTW.loadData(context);
        }
        return TWCommandHolder.mTW;
    }

    @Override
    public void close() {
        // Only the last matching close stops and closes the shared link.
        if (mCount > 0 && --mCount == 0) {
            super.stop();
            super.close();
        }
    }

    /**
     * Reads back what the models' saveData stores. The row of the saved path in the reloaded
     * playlist wins over the saved row, in case the folder changed since.
     */
    private void loadData(Context context) {
        mCurrentAPath = SPUtils.getStringPref(context, MUSIC_DATA, SPUtils.mCurrentAPath);
        mCurrentIndex = SPUtils.getIntPref(context, MUSIC_DATA, SPUtils.mCurrentIndex);
        mCurrentPos = SPUtils.getIntPref(context, MUSIC_DATA, SPUtils.mCurrentPos);
        mShuffle = SPUtils.getIntPref(context, MUSIC_DATA, SPUtils.mShuffle);
        mRepeat = SPUtils.getIntPref(context, MUSIC_DATA, SPUtils.mRepeat);
        if (mCurrentAPath != null) {
            // The saved path must contain '/', or substring throws. For example, /mnt/usb/a.mp3
            // gives the folder /mnt/usb.
            mCurrentPath = mCurrentAPath.substring(0, mCurrentAPath.lastIndexOf("/"));
            loadFile(context, mPlaylistRecord, mCurrentPath);
            // If the file is gone, the saved row stays, even past the end of the playlist;
            // toRPlaylist then puts the current place at 0.
            for (int i = 0; i < mPlaylistRecord.mCLength; i++) {
                if (mCurrentAPath.equals(mPlaylistRecord.mLName[i].mPath)) {
                    mCurrentIndex = i;
                    break;
                }
            }
        }
        // Also runs with no saved path; with an empty playlist this gives an empty order.
        toRPlaylist(mCurrentIndex);
    }

    /**
     * Reads the lists again from storage: each SD and USB volume reported so far, and the iNand.
     * The folder lists opened before are dropped.
     */
    public void initRecord() {
        // A volume's record is named by its path, so mName serves as the path to reload.
        for (Record record : mSDRecordArrayList) {
            loadVolume(record, record.mName);
        }
        for (Record record : mUSBRecordArrayList) {
            loadVolume(record, record.mName);
        }
        loadVolume(mMediaRecord, INAND);
    }

    /**
     * Lists in record, one row per folder, the folders under path (path itself too) that hold
     * audio files, in path order. Folder rows have nothing to play, so mCLength is 0.
     */
    public void loadVolume(Record record, String path) {
        ArrayList<MusicName> folders = new ArrayList<>();
        addFolders(new File(path), folders);
        record.clearRecord();
        record.mLName = folders.toArray(new MusicName[0]);
        record.mLength = record.mLName.length;
    }

    /**
     * Folders with no audio get no row, but their subfolders are still searched. Recursion goes as
     * deep as the folders do.
     */
    private void addFolders(File folder, ArrayList<MusicName> folders) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        // File order is by path string, which on this platform is case-sensitive, so "B" sorts
        // before "a".
        Arrays.sort(files);
        for (File file : files) {
            if (file.isFile() && isMusic(file.getName())) {
                // One row per folder, named by the folder's name; the break stops after the first
                // audio file.
                folders.add(new MusicName(folder.getName(), folder.getPath()));
                break;
            }
        }
        // Subfolders come after the folder's own row, so a parent is listed before its children.
        for (File file : files) {
            if (file.isDirectory()) {
                addFolders(file, folders);
            }
        }
    }

    /**
     * Lists in record the audio files of folder, in name order, each named by its file name
     * without the extension. No context is needed for this; callers may pass null.
     */
    public void loadFile(Context context, Record record, String folder) {
        ArrayList<MusicName> names = new ArrayList<>();
        File[] files = new File(folder).listFiles();
        // listFiles returns null for a missing or unreadable folder; the record then ends up
        // empty.
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                if (file.isFile() && isMusic(name)) {
                    // isMusic guarantees a dot, so the cut is safe from index errors. For example,
                    // "song.live.mp3" becomes "song.live".
                    names.add(new MusicName(name.substring(0, name.lastIndexOf('.')), file.getPath()));
                }
            }
        }
        record.clearRecord();
        record.mLName = names.toArray(new MusicName[0]);
        record.mLength = record.mLName.length;
        record.mCLength = record.mLName.length;
    }

    /**
     * An audio file is one the platform's MIME table gives an audio type; playlist files (m3u,
     * pls) have one too but are not tracks.
     */
    private static boolean isMusic(String name) {
        int dot = name.lastIndexOf('.');
        // A name ending in '.' passes this check, but its empty extension maps to no type.
        if (dot < 0) {
            return false;
        }
        // Lowercased so that "MP3" matches the table. Locale.ROOT keeps the lowercasing the same
        // in every locale.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        return type != null && type.startsWith("audio/")
                && !type.equals("audio/x-mpegurl") && !type.equals("audio/x-scpls");
    }

    /**
     * Adds the SD volume at path to mSDRecordArrayList, or reloads it if it is there already.
     */
    public void addRecordSD(String path) {
        addRecord(mSDRecordArrayList, 1, path);
    }

    public void removeRecordSD(String path) {
        removeRecord(mSDRecordArrayList, mSDRecord, path);
    }

    public void addRecordUSB(String path) {
        addRecord(mUSBRecordArrayList, 2, path);
    }

    public void removeRecordUSB(String path) {
        removeRecord(mUSBRecordArrayList, mUSBRecord, path);
    }

    /**
     * A volume's record is named by the volume's path.
     */
    private void addRecord(ArrayList<Record> records, int index, String path) {
        // Matching is by exact string, so "/mnt/usb" and "/mnt/usb/" are two volumes.
        Record record = findRecord(records, path);
        if (record == null) {
            record = new Record(path, index, 0);
            records.add(record);
        }
        loadVolume(record, path);
    }

    /**
     * If the list on screen is the removed volume or one of its folders, the empty list of that
     * kind takes its place.
     */
    private void removeRecord(ArrayList<Record> records, Record empty, String path) {
        Record record = findRecord(records, path);
        if (record != null) {
            records.remove(record);
            // Emptied as well as removed, so anything still holding the record sees no rows.
            record.clearRecord();
            // Folder lists have mLevel 1 and their parent in mPrev, so checking one level up
            // covers every list of the volume.
            if (mCList == record || mCList.mPrev == record) {
                mCList = empty;
            }
        }
    }

    private static Record findRecord(ArrayList<Record> records, String path) {
        for (Record record : records) {
            if (record.mName.equals(path)) {
                return record;
            }
        }
        return null;
    }

    /**
     * Builds the play order of the playlist, in row order or shuffled when mShuffle is set, and
     * points mCurrentRIndex at the place of row index (0 if the playlist has no such row).
     */
    public synchronized void toRPlaylist(int index) {
        // Uses mCLength, which is 0 for lists of folder rows.
        int length = mPlaylistRecord.mCLength;
        int[] rplaylist = new int[length];
        for (int i = 0; i < length; i++) {
            rplaylist[i] = i;
        }
        if (mShuffle != 0) {
            // Fisher–Yates: each order is equally likely. With 3 rows, j is drawn from 0..2, then
            // from 0..1.
            Random random = new Random();
            for (int i = length - 1; i > 0; i--) {
                int j = random.nextInt(i + 1);
                int row = rplaylist[i];
                rplaylist[i] = rplaylist[j];
                rplaylist[j] = row;
            }
        }
        // 0 when index is not in the order, for instance when it is negative or too large. For an
        // empty playlist, 0 indexes nothing.
        mCurrentRIndex = 0;
        for (int i = 0; i < length; i++) {
            if (rplaylist[i] == index) {
                mCurrentRIndex = i;
                break;
            }
        }
        // The new order is stored only once it is complete.
        mRPlaylist = rplaylist;
    }

    /**
     *  @param isFlag true 发起request false 发起relinquish
     */
    public void requestSource(boolean isFlag) {
        // 3 requests the music source and 131 (0x80 | 3) relinquishes it.
        write(40465, 192, isFlag ? 3 : 131);
    }

    /**
     * @param type 3 to request the service, 131 to relinquish it
     */
    public void requestService(int type) {
        // Kept so that getService returns the last type written.
        mService = type;
        write(40448, type);
    }

    public int getService() {
        return mService;
    }

    private static class TWCommandHolder {
        /**
         * Built once, the first time open() touches the holder, through class initialisation.
         */
        private static final TWMusic mTW = new TWMusic(3);
    }
}
