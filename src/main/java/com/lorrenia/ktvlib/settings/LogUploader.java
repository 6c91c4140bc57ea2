/*
 * Uploads two log sets to URLs handed out by the KTV API: the ktv log from AppLogger, and the
 * zorro directory zipped into one file. Each upload asks getUploadLogUrl for a URL under a
 * per-user file name on the io scheduler, then flatMaps into an HTTP post of the file. A static
 * flag per kind stops a second upload of that kind from starting until the first onNext, onError
 * or onComplete clears it. Exceptions thrown while setting up are caught and printed.
 */
package com.lorrenia.ktvlib.settings;

import com.lorrenia.framework.App;

import android.text.TextUtils;

import com.lorrenia.framework.network.HttpClient;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ScreenUtils2;
import com.lorrenia.log.AppLogger;
import com.lorrenia.quasato.general.bean.UploadFileBean;
import com.lorrenia.quasato.ktv.network.KtvHttpClient;
import com.lorrenia.quasato.user.UserManager;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import java.io.File;

public class LogUploader {
    private static boolean uploadingKtvLog;
    private static boolean uploadingZorroLog;

    public static void uploadKtvLog() {
        try {
            if (uploadingKtvLog) return;
            if (!AppLogger.hasLog("ktv")) return;
            // Set before subscribing; if no observer callback is ever reached, the flag stays true
            // and later calls return early.
            uploadingKtvLog = true;
            KtvHttpClient.instance.getApi().
                    getUploadLogUrl(ktvLogFileName()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .flatMap(LogUploader::ktvUploadRequest)
                    .subscribe(new Observer<Object>() {
                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d) {

                        }

                        @Override
                        public void onNext(Object t) {
                            Logger2.debug("upload ktv log onNext");
                            uploadingKtvLog = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger2.debug("upload ktv log onError");
                            uploadingKtvLog = false;
                        }

                        @Override
                        public void onComplete() {
                            Logger2.debug("upload ktv log onComplete");
                            uploadingKtvLog = false;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares the ktv log and posts the file at its path only when the bean carries a non-empty
     * upload_url.
     */
    private static ObservableSource<?> ktvUploadRequest(UploadFileBean bean) throws Exception {
        if (bean != null && !TextUtils.isEmpty(bean.upload_url)) {
            AppLogger.prepareLog("ktv");
            return HttpClient.INSTANCE.postFileFromPath(bean.upload_url, AppLogger.getLogFilePath("ktv"));
        }
        return null;
    }

    /**
     * Builds a per-user name: user id 42 gives ktv_42.zip.
     */
    private static String ktvLogFileName() {
        return String.format("%s_%s.zip", "ktv", UserManager.INSTANCE.getCurrentUserId());
    }

    public static void uploadZorroLog() {
        try {
            String dir = App.INSTANCE.getExternalFilesDir("zorro").getAbsolutePath();
            File file = new File(dir);
            // The zorro directory must exist and hold at least one entry before anything is
            // uploaded.
            if (!file.exists() || file.listFiles().length <= 0) {
                Logger2.debug("uploadZorroLog," + dir + "not exists or files empty");
                return;
            }
            // Checked after the directory scan, so a missing or empty directory returns without
            // touching the flag.
            if (uploadingZorroLog) return;
            uploadingZorroLog = true;
            String output = App.INSTANCE.getExternalFilesDir("") + "/zorro.zip";
            // deleteOnExit only registers removal of the zip for when the VM exits; the file
            // itself is written later by zipDirectory.
            new File(output).deleteOnExit();
            Logger2.debug("uploadZorroLog, dir: " + dir + ",output:" + output);
            String fileName = String.format("zorro_%s.zip", UserManager.INSTANCE.getCurrentUserId());
            KtvHttpClient.instance.getApi().
                    getUploadLogUrl(fileName).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .flatMap(bean -> zorroUploadRequest(dir, output, bean))
                    .subscribe(new Observer<Object>() {
                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d) {

                        }

                        @Override
                        public void onNext(Object t) {
                            Logger2.debug("uploadZorroLog,upload zorro log onNext");
                            uploadingZorroLog = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger2.debug("uploadZorroLog, zorro log onError," + e);
                            uploadingZorroLog = false;
                        }

                        @Override
                        public void onComplete() {
                            Logger2.debug("uploadZorroLog,upload zorro log onComplete");
                            uploadingZorroLog = false;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zips src into dst, then posts dst; when there is no upload_url, nothing is zipped.
     */
    private static ObservableSource<?> zorroUploadRequest(String src, String dst, UploadFileBean bean) throws Exception {
        Logger2.debug("fuck, upload url " + bean.upload_url);
        if (bean != null && !TextUtils.isEmpty(bean.upload_url)) {
            AppLogger.zipDirectory(src, dst);
            return HttpClient.INSTANCE.postFileFromPath(bean.upload_url, dst);
        }
        return null;
    }

}
