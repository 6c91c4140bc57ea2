package com.lorrenia.quasato.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes the RGBA pixels read back from the renderer (rows from the bottom up, as GL reads them)
 * as a JPEG picture.
 */
public class PixelSaver {

    /** Told the picture's path once it is written, or why it could not be. */
    public interface PixelSaveCallback {
        void onSaved(String imgPath);

        void onError(Exception e);
    }

    private PixelSaver() {
    }

    public static void save(ByteBuffer pixels, int width, int height, String path, PixelSaveCallback callback) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        pixels.rewind();
        bitmap.copyPixelsFromBuffer(pixels);
        Matrix flip = new Matrix();
        flip.preScale(1f, -1f);
        Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, width, height, flip, false);
        try (FileOutputStream out = new FileOutputStream(path)) {
            upright.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            callback.onError(e);
            return;
        }
        callback.onSaved(path);
    }
}
