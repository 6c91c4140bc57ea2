package com.lorrenia.quasato.share;

import android.os.Environment;

import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.utils.FileUtils;
import com.lorrenia.framework.utils.Logger;
import com.lorrenia.quasato.QuasaToApplication;

import java.io.File;
import java.io.IOException;

/*
    处理分享用的本地文件
 */
public class ShareFileUtils {
    /**
     * 获取图片的最终保存路径
     * @param fileName 图片文件名
     * @return 图片绝对路径
     */
    public static String getDcimFilePath(String fileName) {
        // The folder under public DCIM is named after the app's display name. The mkdirs result is
        // ignored, so a path is returned even if the folder could not be created.
        File rootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        File imgDir = new File(rootDir, AppConfig.INSTANCE.getAppShowName());
        if (!imgDir.exists()) {
            imgDir.mkdirs();
        }

        File targetFile = new File(imgDir, fileName);

        return targetFile.getAbsolutePath();
    }

    /**
     * 生成视频的本地导出文件名
     * @param mediaId 录音ID
     * @param type 录音文件类型
     * @return 文件名
     */
    public static String buildVideoFileName(String mediaId, String type) {
        // Spaces are replaced after formatting, so they are replaced in both parts, e.g. ("42",
        // "solo duet") gives "42_solo_duet.mp4".
        return String.format("%s_%s.mp4", mediaId, type).replace(" ", "_");
    }

    /**
     * 获取视频文件的最终保存路径
     * @param mediaId 录音ID
     * @param type 录音文件类型
     * @return 视频文件的最终保存路径
     */
    public static String getMovieVideoPath(String mediaId, String type) {
        String videoFileName = buildVideoFileName(mediaId, type);
        return getMoviesFilePath(videoFileName);
    }

    /**
     * 创建临时文件
     * @return 临时文件路径
     */
    public static String createTempFilePath() {
        // Creates an empty file with prefix "quasato" and suffix ".temp". Returns null on
        // IOException, so callers must handle null.
        try {
            return File.createTempFile("quasato", ".temp", getTempCacheDir()).getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取文件最终保存路径
     * @param fileName 文件名
     * @return 文件绝对路径
     */
    public static String getMoviesFilePath(String fileName) {
        File rootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);

        File videoDir = new File(rootDir, AppConfig.INSTANCE.getAppShowName());
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }

        File targetFile = new File(videoDir, fileName);

        return targetFile.getAbsolutePath();
    }

    private static File getTempCacheDir() {
        File cacheDir = QuasaToApplication.getAppContext().getExternalCacheDir();
        File tmpDir = new File(cacheDir, "temp");

        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        } else if (tmpDir.isFile()) {
            tmpDir.delete();
            tmpDir.mkdirs();
        }

        return tmpDir;
    }

    public void saveDownloadedFile(String mediaId, String type, String tmpPath) {
        // Uses the same path as isVideoDownloaded, so a copied file counts as downloaded later.
        String videoPath = getMovieVideoPath(mediaId, type);
        FileUtils.copyFile(tmpPath, videoPath);
    }

    /**
     * 判断一个文件是否已经下载过
     * @param mediaId 录音ID
     * @param type 录音文件类型
     * @return 文件是否存在
     */
    public static boolean isVideoDownloaded(String mediaId, String type) {
        String videoPath = getMovieVideoPath(mediaId, type);
        // Logs the expected path only when the file is absent.
        if (!FileUtils.fileExists(videoPath)) {
            Logger.log("download file = " + getMovieVideoPath(mediaId, type));
            return false;
        } else {
            return true;
        }
    }


}
