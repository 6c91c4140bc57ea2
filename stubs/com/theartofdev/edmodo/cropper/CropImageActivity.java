/*
 * Stand-in for Android-Image-Cropper's crop page (com.theartofdev.edmodo.cropper, not served by the
 * registry; see CropImage.java). It shows no crop frame: it decodes the source picture, cuts its
 * centre to the aspect ratio asked for, scales that to the requested size (never up), writes it as a
 * JPEG (or the format asked for) into the cache folder and returns RESULT_OK with the file's Uri. A picture that cannot be
 * read returns RESULT_CANCELED.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Uri result = null;
        try {
            result = crop(request.getParcelableExtra(CropImage.EXTRA_SOURCE),
                    request.getIntExtra(CropImage.EXTRA_ASPECT_X, 0), request.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0),
                    request.getIntExtra(CropImage.EXTRA_WIDTH, 0), request.getIntExtra(CropImage.EXTRA_HEIGHT, 0));
        } catch (IOException | RuntimeException e) {
            result = null;
        }
        if (result != null) {
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, result));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Uri crop(Uri source, int aspectX, int aspectY, int reqWidth, int reqHeight) throws IOException {
        if (source == null) return null;
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = in == null ? null : BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if (aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                cropWidth = (int) ((long) height * aspectX / aspectY);
            } else {
                cropHeight = (int) ((long) width * aspectY / aspectX);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        if (reqWidth > 0 && reqHeight > 0 && (cropWidth > reqWidth || cropHeight > reqHeight)) {
            float scale = Math.min((float) reqWidth / cropWidth, (float) reqHeight / cropHeight);
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropWidth * scale)),
                    Math.max(1, Math.round(cropHeight * scale)), true);
        }
        String format = getIntent().getStringExtra(CropImage.EXTRA_FORMAT);
        Bitmap.CompressFormat compressFormat = format == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(format);
        File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis()
                + (compressFormat == Bitmap.CompressFormat.PNG ? ".png" : ".jpg"));
        try (OutputStream stream = new FileOutputStream(out)) {
            cropped.compress(compressFormat, getIntent().getIntExtra(CropImage.EXTRA_QUALITY, 90), stream);
        }
        return Uri.fromFile(out);
    }
}
