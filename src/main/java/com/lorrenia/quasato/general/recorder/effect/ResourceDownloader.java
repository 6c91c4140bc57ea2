/*
 * Downloads a URL to a file as an Observable. The request is subscribed on the io scheduler, the
 * response body's stream is taken out, then written to desPath plus ".tmp" and renamed to desPath,
 * so the destination name appears only once writing has finished. Every failure is thrown as an
 * IOException inside the map steps and reaches subscribers as an error signal.
 */
package com.lorrenia.quasato.general.recorder.effect;

import com.lorrenia.framework.utils.StreamUtils;
import com.lorrenia.quasato.general.network.AlbumApi;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

public class ResourceDownloader {
    public static Observable<File> download2(String url, String desPath) {
        final String tmpPath = desPath + ".tmp";
        return AlbumApi.ApiHolder.getInstance()
                .download(url)
                .subscribeOn(Schedulers.io())
                .map(ResourceDownloader::getResponseStream)
                .map(is -> saveStream(tmpPath, desPath, is));
    }

    private static InputStream getResponseStream(ResponseBody response) throws Exception {
        InputStream inputStream;
        if (response == null || response.byteStream() == null) {
            throw new IOException("HttpClient download ecounterred problem, response or input stream is null!!!");
        }
        inputStream = response.byteStream();
        return inputStream;
    }

    // Writes the stream to a temporary file first, then renames it to the destination
    private static File saveStream(String tmpPath, String desPath, InputStream is) throws Exception {
        // A failed save leaves desPath untouched.
        if (is == null || !StreamUtils.saveToFile(tmpPath, is)) {
            throw new IOException("HttpClient download ecounterred problem,inputstream is null!!!");
        }
        File dstFile = new File(desPath);
        // If the rename fails, the error is raised and the ".tmp" file stays on disk.
        if (!new File(tmpPath).renameTo(dstFile)) {
            throw new IOException("Rename dest file failed!!!");
        }
        return dstFile;
    }


}
