/*
 * Callback contract for one theme download's start, progress and finish, each passing a mutable
 * DownloadInfo holding progress, theme name and id, address, tag and result.
 */
package com.pelvivel.xtlibrary.twproject.theme;

public interface IThemeDownloadStatus {

    void onDownloadStart(DownloadInfo info);
    void onDownloading(DownloadInfo info);
    void onDownloadFinish(DownloadInfo info);

    class DownloadInfo {
        public int progress;
        public String themeName;
        public String themeId;
        public String address;
        public String tag;
        public boolean result;
        @Override
        public String toString() {
            return "DownloadInfo{" +
                    "themeId='" + themeId + '\'' +
                    ", themeName='" + themeName + '\'' +
                    ", progress=" + progress +
                    ", result=" + result +
                    ", address='" + address + '\'' +
                    '}';
        }
    }

}
