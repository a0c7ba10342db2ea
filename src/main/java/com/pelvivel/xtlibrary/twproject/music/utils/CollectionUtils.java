/*
 * Favourites are kept as a JSON array of objects with music_name and music_path, stored under one
 * key in their own preferences file. Loading replaces the caller's list with the stored entries
 * whose file still exists. Adding and removing change only the list in memory, so
 * saveCollectionMusicList must be called for a change to last. The preferences handle sits in a
 * static field but is fetched again on each load and save.
 */
package com.pelvivel.xtlibrary.twproject.music.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvivel.xtlibrary.twproject.music.bean.MusicName;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores the collected music list as one JSON array string in shared preferences of its own, apart
 * from the video favourites; entries whose file no longer exists are dropped on load.
 */
public class CollectionUtils {

    private static SharedPreferences mSP;
    private static final String COLLECTION = "CollectionMusicList";
    private static final String COLLECTIONTAG = "TAG";

    /**
     * The caller's list is emptied first, so a missing or unreadable store leaves it empty.
     */
    public static ArrayList<MusicName> getCollectionMusicList(Context mContext, ArrayList<MusicName> mMusicList) {
        try {
            mMusicList.clear();
            mSP = mContext.getSharedPreferences(COLLECTION, 0);
            String json = mSP.getString(COLLECTIONTAG, "");
            // A stored value that does not parse as a JSON array throws here and is caught, so the
            // caller gets back the list emptied above.
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String mMusicName = jsonObject.optString("music_name", "");
                String mMusicPath = jsonObject.optString("music_path", "");
                File file = new File(mMusicPath);
                // A track whose file is gone is left out, e.g. a stored /mnt/usb/a.mp3 while the
                // USB drive is removed. It also drops out of the store the next time this list is
                // saved.
                if (file.exists()) {
                    mMusicList.add(new MusicName(mMusicName, mMusicPath));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mMusicList;
    }

    public static void saveCollectionMusicList(Context mContext, ArrayList<MusicName> mMusicList) {
        try {
            mSP = mContext.getSharedPreferences(COLLECTION, 0);
            JSONArray jsonArray = new JSONArray();
            for (MusicName mMusicName : mMusicList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("music_name", mMusicName.mName);
                jsonObject.put("music_path", mMusicName.mPath);
                jsonArray.put(jsonObject);
            }
            // The whole array replaces the old string, so the store then holds exactly mMusicList
            // in its order. apply writes to disk asynchronously.
            mSP.edit().putString(COLLECTIONTAG, jsonArray.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matching is by exact path string.
     */
    public static boolean itBeenCollected(Context mContext, String mCurrentAPath, ArrayList<MusicName> mMusicList) {
        try {
            for (MusicName mMusic : mMusicList) {
                // An entry with a null path throws here; the exception is caught, and the method
                // returns false even if a later entry matches.
                if (mMusic.mPath.equals(mCurrentAPath)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static ArrayList<MusicName> addMusicToCollectionList(MusicName mMusicName, ArrayList<MusicName> mMusicList) {
        // Nothing checks for the path first, so the same track can be added twice; the remove
        // method below then drops both copies.
        mMusicList.add(mMusicName);
        return mMusicList;
    }

    /**
     * Removes every entry with this path.
     */
    public static ArrayList<MusicName> removeMusicFromCollectionList(String path, ArrayList<MusicName> mMusicList) {
        Iterator<MusicName> iterator = mMusicList.iterator();
        while (iterator.hasNext()) {
            // Calling equals on the argument means entries with a null path are skipped, but a
            // null path argument throws.
            if (path.equals(iterator.next().mPath)) {
                iterator.remove();
            }
        }
        return mMusicList;
    }
}
