/*
 * Plain holder pairing a track's display name with its file path and a collection flag that
 * defaults to false.
 */
package com.pelvivel.xtlibrary.twproject.music.bean;

public class MusicName {
    public String mName;
    public String mPath;
    public boolean isCollection = false;
    public MusicName(String name, String path) {
        mName = name;
        mPath = path;
    }

    /**
     * Copies only the name and path, so the copy's isCollection stays false whatever the source
     * holds.
     */
    public MusicName(MusicName musicName){
        mName = musicName.mName;
        mPath = musicName.mPath;
    }
    public MusicName(String name, String path, boolean isCollection) {
        this.mName = name;
        this.mPath = path;
        this.isCollection = isCollection;
    }
}
