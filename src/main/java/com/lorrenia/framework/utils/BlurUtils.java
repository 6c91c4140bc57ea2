/*
 * Blurs a bitmap in place with RenderScript's intrinsic Gaussian blur and returns that same
 * bitmap. Pixels are copied into one allocation, blurred into a second allocation of the same
 * type, and copied back over the source.
 */
package com.lorrenia.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurUtils {
    /**
     * 模糊图片
     */
    public static Bitmap blurBitmap(Context ctx, Bitmap bitmap, int radius) throws RSRuntimeException {
        RenderScript rs = null;
        Allocation input = null;
        Allocation output = null;
        try {
            rs = RenderScript.create(ctx);
            rs.setMessageHandler(new RenderScript.RSMessageHandler());
            input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            output = Allocation.createTyped(rs, input.getType());
            // U8_4 means four bytes per pixel, which matches ARGB_8888 bitmaps.
            ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            scriptIntrinsicBlur.setInput(input);
            // RenderScript accepts a radius above 0 and up to 25, and throws outside that range.
            scriptIntrinsicBlur.setRadius(radius);
            scriptIntrinsicBlur.forEach(output);
            // Writes the result over the caller's bitmap, so the bitmap must be mutable.
            output.copyTo(bitmap);
            return bitmap;
        } finally {
            if (input != null) {
                input.destroy();
            }
            if (output != null) {
                output.destroy();
            }
            if (rs != null) {
                rs.destroy();
            }
        }
    }
}
