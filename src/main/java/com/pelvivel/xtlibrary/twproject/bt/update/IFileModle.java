/*
 * Contract for locating an update file and reporting the result through a callback.
 */
package com.pelvivel.xtlibrary.twproject.bt.update;

public interface IFileModle {
    interface OnFileLoadListener{
        void onComplete(boolean isComplete, String fileName);
    }
    void loadFile(OnFileLoadListener loadListener);
}
