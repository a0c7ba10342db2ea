package com.pelvivel.xtlibrary.twproject.video.bean;

/**
 * Plain video list entry holding a display name and file path, both public and mutable.
 */
public class LName {
    /**
     * Entries are shared by reference, so a change made through one list shows in every list
     * holding the entry.
     */
    public String mName;
    public String mPath;
    public boolean isCollection = false;

    public LName(String name, String path) {
        mName = name;
        mPath = path;
    }

    public LName(String name, String path, boolean isCollection) {
        this.mName = name;
        this.mPath = path;
        this.isCollection = isCollection;
    }
}
