/*
 * Tells FileDownloader to use a single connection for every download, whatever its id, URL, path
 * or length.
 */
package com.lorrenia.framework.download;

import com.liulishuo.filedownloader.util.FileDownloadHelper;

public class FileDownloadConnectListener implements FileDownloadHelper.ConnectionCountAdapter {
    @Override
    public int determineConnectionCount(int downloadId, String url, String path, long totalLength) {
        return 1;
    }
}
