/*
 * Keeps a list of collected videos as a JSON array of video_name/video_path objects in a private
 * SharedPreferences file, using one string as both the file name and the key.
 * getCollectionVideoList reloads that array into the caller's ArrayList, and
 * saveCollectionVideoList writes the whole list back. The add, remove and lookup helpers only
 * change or search the in-memory list, so a change is stored only once save is called. The static
 * mSP is reassigned on each load or save.
 */
package com.pelvivel.xtlibrary.twproject.video.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvivel.xtlibrary.twproject.video.bean.LName;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionUtils {

    private static SharedPreferences mSP;
    private static final String COLLECTION = "CollectionVideoList";
    private static final String COLLECTIONTAG = "TAG";


    public static ArrayList<LName> getCollectionVideoList(Context mContext, ArrayList<LName> mVideoList){
        try {
            // Clearing first means that if parsing fails, the list is left empty or holds only the
            // entries read before the failure.
            mVideoList.clear();
            mSP = mContext.getSharedPreferences(COLLECTIONTAG, 0);
            String json = mSP.getString(COLLECTIONTAG, "");
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String mVideoName = jsonObject.optString("video_name", "");
                String mVideoPath = jsonObject.optString("video_path", "");
                File file = new File(mVideoPath);
                // Entries whose file no longer exists are dropped from the result, but they stay
                // stored until the next save overwrites them.
                if (file.exists()){
                    mVideoList.add(new LName(mVideoName, mVideoPath));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mVideoList;
    }

    public static void saveCollectionVideoList(
            Context mContext, ArrayList<LName> mVideoList
    ){
        try {
            mSP = mContext.getSharedPreferences(COLLECTIONTAG, 0);
            JSONArray jsonArray = new JSONArray();
            for (LName mLName : mVideoList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("video_name", mLName.mName);
                jsonObject.put("video_path", mLName.mPath);
                jsonArray.put(jsonObject);
            }
            // The whole new array replaces any earlier value, and apply() finishes the disk write
            // in the background.
            mSP.edit().putString(COLLECTIONTAG, jsonArray.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean itBeenCollected(Context mContext, String mCurrentAPath, ArrayList<LName> mVideoList){
        try {
            for (LName mVideo : mVideoList) {
                // Matches on the exact path string; mContext is not used here.
                if (mVideo.mPath.equals(mCurrentAPath)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static ArrayList<LName> addVideoToCollectionList(LName mLName, ArrayList<LName> mVideoList){
        try {
            mVideoList.add(mLName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mVideoList;
    }

    public static ArrayList<LName> removeVideoFromCollectionList(String path, ArrayList<LName> mVideoList){
        try {
            int index = 0;
            for (LName mVideo : mVideoList) {
                if (mVideo.mPath.equals(path)){
                    mVideoList.remove(index);
                }
                index++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mVideoList;
    }

}
