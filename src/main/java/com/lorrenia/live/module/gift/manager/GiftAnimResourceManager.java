package com.lorrenia.live.module.gift.manager;

import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.lorrenia.live.LiveGiftCache;
import com.lorrenia.live.download.DownloadCallback;
import com.lorrenia.live.download.DownloadManager;
import com.lorrenia.live.model.GiftInfoModel;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Downloads the full-screen animations of gifts into {@link GiftResourceManager}'s folder, each
 * once; a gift whose file is missing when it is sent is handed here to fetch it.
 */
public class GiftAnimResourceManager {

    private static final GiftAnimResourceManager INSTANCE = new GiftAnimResourceManager();

    private final Set<String> downloading = Collections.synchronizedSet(new HashSet<>());

    public static GiftAnimResourceManager getInstance() {
        return INSTANCE;
    }

    private GiftAnimResourceManager() {
    }

    /** Whether the gift list has a gift of this id with an animation to download. */
    public boolean hasGiftId(int giftId) {
        GiftInfoModel gift = LiveGiftCache.getGiftById(giftId);
        return gift != null && !TextUtils.isEmpty(gift.animUrl);
    }

    /** Downloads the gift's animation unless it is there or on its way. */
    public void addGift(GiftInfoModel gift) {
        if (gift == null || TextUtils.isEmpty(gift.animUrl)) {
            return;
        }
        final String path = gift.getLocalFilePath();
        if (new File(path).isFile() || !downloading.add(gift.animUrl)) {
            return;
        }
        final String url = gift.animUrl;
        List<BaseDownloadTask> tasks = Collections.singletonList(
                FileDownloader.getImpl().create(url).setTag(gift).setPath(path));
        DownloadManager.getInstance().download(tasks, new DownloadCallback() {
            @Override
            public void onAllCompleted() {
                downloading.remove(url);
            }
        });
    }
}
