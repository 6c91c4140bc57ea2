package com.lorrenia.quasato.video.params;

import android.graphics.Bitmap;

import com.lorrenia.framework.utils.ResourceUtils;

/**
 * The watermark that the native renderer draws on a recorded video: its picture and size.
 */
public class WaterMarkInfo {

    private final Bitmap bitmap;

    private WaterMarkInfo(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static WaterMarkInfo createWaterMarkInfoFromRawRes(int resId) {
        return new WaterMarkInfo(ResourceUtils.getBitmap(resId));
    }
}
