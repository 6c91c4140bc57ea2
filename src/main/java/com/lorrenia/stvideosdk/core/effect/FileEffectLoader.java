/*
 * Base for effects loaded from a directory holding a configuration file. applyEffect checks that
 * the directory and its configuration file exist, reads the file as text, and passes it with the
 * directory to the subclass's parseIndex, which sends the events. An empty resource disables the
 * effect instead of loading anything.
 */
package com.lorrenia.stvideosdk.core.effect;

import android.text.TextUtils;

import com.lorrenia.stvideosdk.core.util.FileUtil;

import java.io.File;

public abstract class FileEffectLoader extends FaceEffect {

    public FileEffectLoader(int type) {
        effectType = type;
        // The effect starts out reported as disabled as soon as it is constructed, before any
        // directory has been loaded.
        notifyEnabled(false);
    }

    protected abstract boolean parseIndex(String content, File baseDir);

    protected abstract String getIndexFileName();

    private String readFileText(File f) {
        // The bytes are decoded with the platform default charset.
        byte[] buf = FileUtil.readBytes(f);
        if (null == buf) {
            return null;
        }
        return new String(buf);
    }

    // 0 - 图片；1 - 视频；-1 - 未知
    protected int getMediaType(String type) {
        // Type matching is exact and case-sensitive, so "PNG" or "jpg" give -1.
        if ("png".equals(type)) {
            return 0;
        } else if ("video".equals(type)) {
            return 1;
        } else if ("mp4".equals(type)) {
            return 1;
        } else {
            return -1;
        }
    }

    @Override
    public boolean applyEffect(String resource) {
        // A null or empty resource counts as cancelling: the effect is disabled and the call
        // reports success.
        if (TextUtils.isEmpty(resource)) {
            // 取消加载
            notifyEnabled(false);
            return true;
        }

        File effectDir = new File(resource);
        // 检查资源目录是否存在，不存在则不应用
        if (!effectDir.exists()) {
            return false;
        }

        File configFile = new File(effectDir, getIndexFileName());
        // 配置文件不存在
        if (!configFile.exists()) {
            return false;
        }
        // 读取文件内容
        String content = readFileText(configFile);
        if (TextUtils.isEmpty(content)) {
            // 读取文件失败
            return false;
        }

        return parseIndex(content, effectDir);
    }

    protected boolean isRelativePath(String path) {
        // Any path not starting with "/" is relative, so "bg.png" and "./bg.png" are both joined
        // to the base directory; a null path throws.
        return !path.startsWith("/");
    }

    @Override
    public boolean applyEffect(String resource, float strength) {
        // Strength is not supported for directory effects; this variant always fails.
        return false;
    }
}
