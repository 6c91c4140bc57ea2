/*
 * Copies bundled sound assets into an app storage directory and checks whether copied files exist.
 * getSoundDir resolves a "sound" directory through StorageUtils once, creates it level by level
 * and caches the path, and both copy methods write into it. copyAssetsDir walks one asset folder
 * and copies each file not yet present. copyAssetFile streams one asset to disk, reports the new
 * absolute path through Callback on success and deletes a partly written file on failure. Errors
 * are printed, not thrown.
 */
package com.lorrenia.live.module.audioeffect;

import android.content.Context;
import android.text.TextUtils;

import com.lorrenia.common.utils.StorageUtils;
import com.lorrenia.framework.utils.FileUtils;
import com.lorrenia.framework.utils.Logger2;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SoundResourcesHelper {
    private Context context;
    private String soundDir;
    private String tag = "EffectSoundResourcesHelper";

    public SoundResourcesHelper (Context context) {
        // The application context is kept so the helper does not hold on to an activity.
        this.context = context.getApplicationContext();

        String folderPath = getSoundDir(this.context);
        Logger2.d(tag, "folderPath=" + folderPath + "; mkdirs=" + FileUtils.createDirectory(folderPath));
    }

    /**
     * The context argument is used only on the first call; later calls return the cached path.
     */
    public String getSoundDir(Context context) {
        if (TextUtils.isEmpty(soundDir)) {
            soundDir = StorageUtils.getDirectory(context.getApplicationContext(), "sound");
            createDirs(soundDir);
        }
        return soundDir;
    }

    /**
     * File paths are built as destDir + fileName with no separator added, so destDir must end with
     * one for the files to land inside it.
     */
    public void copyAssetsDir(Context act, String sourceDir, String destDir) {
        try {
            String[] files = act.getAssets().list(sourceDir);
            if (files.length > 0) {// 如果是目录
                File file = new File(destDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                for (String fileName : files) {
                    if (!FileUtils.exists(destDir + fileName)){
                        copyAssetFile(act, sourceDir + "/" + fileName, destDir + fileName, null);
                    }
                }
            } else {// 如果是文件
                copyAssetFile(act, sourceDir, sourceDir, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the last path segment of dest is used, and the file is always written under
     * getSoundDir; e.g. dest /x/y/effect_horror.m4a writes effect_horror.m4a into the sound
     * directory.
     */
    public void copyAssetFile(Context act, String source, String dest, Callback callback) {
        InputStream inputStream = null;
        FileOutputStream fos = null;
        File file = null;
        try {
            String fileName = dest;
            if (dest.contains("/")) {
                fileName = dest.substring(dest.lastIndexOf("/") + 1);
            }
            file = new File(getSoundDir(act), fileName);

            Logger2.d(tag, "copy file " + source + " to sd " + " newPath=" + dest + "; file.isFile=" + file.isFile() + "; fileName=" + fileName);

            inputStream = act.getAssets().open(source);

            fos = new FileOutputStream(file);
            // Copies in 1 KB chunks until read returns -1.
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) != -1) {//当读到文档尾时，len的值为-1
                fos.write(buf, 0, len);
            }
            fos.flush();
            inputStream.close();
            fos.close();
            // Set to null after closing so the catch and finally blocks do not treat it as still
            // open. Because the callback runs after this, an exception thrown from the callback
            // does not delete the finished file.
            fos = null;

            if (callback != null) {
                callback.onCopied(file.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The partial file is closed and deleted only when output was opened but not closed,
            // i.e. the failure happened while writing; a failure to open the asset leaves no
            // output file.
            if (fos != null) {
                closeQuietly(fos);
                fos = null;
                file.delete();
            }
        } finally {
            // closeQuietly ignores null, so streams that were never opened or were already nulled
            // are skipped.
            closeQuietly(inputStream);
            closeQuietly(fos);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isFileExists(String filePath) {
        return FileUtils.exists(filePath);
    }

    /**
     * Builds each prefix of the path in turn, e.g. /a/b/c creates /a, then /a/b, then /a/b/c,
     * skipping empty segments from a leading or doubled slash and leaving levels that already
     * exist.
     */
    private void createDirs(String folderPath) {
        try {
            // 逐级创建文件夹目录
            String[] dirArray = folderPath.split("/");
            String pathTemp = "";
            for (int i = 0; i < dirArray.length; i++) {
                if (TextUtils.isEmpty(dirArray[i])) {
                    continue;
                }
                pathTemp = pathTemp + "/" + dirArray[i];
                File newF = new File(pathTemp);
                if (!newF.exists()) {
                    newF.mkdir();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface Callback {
        void onCopied(String path);
    }
}
