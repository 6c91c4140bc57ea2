package com.lorrenia.stvideosdk.core.jni;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.lorrenia.stvideosdk.env.SdkEnvironment;
import com.lorrenia.stvideosdk.core.gl.TextureUploader;
import com.lorrenia.stvideosdk.core.util.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class BitmapTextureCache implements ITextureCallback {

    private TextureLookup jniFacade;
    /**
     * Maps the full path string, prefix included, to a texture id; only ids of zero or more are
     * stored.
     */
    private HashMap<String, Integer> textureIds = new HashMap<String, Integer>();

    public void setJniFacade(TextureLookup jniFacade) {
        this.jniFacade = jniFacade;
    }

    @Override
    public int getImageTexture(String path) {
        // path must not be null, since startsWith is called on it here and again in loadBitmap.
        if(isPicturePath(path)) {
            return this.jniFacade != null ? jniFacade.lookupTexture(path) : -1;
        } else {
            int textureId = -1;
            // A failed decode or upload stores nothing, so the same path is loaded and uploaded
            // again on the next call.
            if(!textureIds.containsKey(path)) {
                // A path with none of the known prefixes yields a null bitmap here, so -1 is
                // returned and nothing is cached.
                Bitmap bitmap = getBitmap(SdkEnvironment.INSTANCE.getContext(), path);
                if (bitmap != null) {
                    textureId = TextureUploader.createTexture(bitmap);
                    if(textureId >= 0) {
                        textureIds.put(path, textureId);
                    }
                }
            } else {
                textureId = textureIds.get(path);
            }
            Logger.debug("getImageTexture()--->>textureId = " + textureId + ", str = " + path);
            return textureId;
        }
    }

    @Override
    public void actionCallback(int action, int value) {

    }

    @Override
    public void recycleImageTexture(String path) {
        // Only drops the cache entry. The GL texture is deleted only by releaseAll.
        textureIds.remove(path);
    }

    @Override
    public Bitmap getBitmap(Context context, String path) {
        return loadBitmap(context, path);
    }

    public void releaseAll() {
        // Each stored id is deleted one at a time, which only works while the GL context that
        // created the textures is current.
        for(Integer texture : textureIds.values()) {
            Logger.info("releaseAll()--->>texture = " + texture);
            if(texture >= 0) {
                GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            }
        }
        textureIds.clear();
    }


    public static Bitmap loadBitmap(Context context, String path) {
        Logger.debug("getBitmap()--->>str = " + path);
        if (isAssetPath(path)) {
            return loadAssetBitmap(context, path.replace("assets://", ""));
        }
        else if (isInFilePath(path)) {
            return loadInternalBitmap(context, path.replace("infile://", ""));
        }
        else {
            return isExFilePath(path) ? loadExternalBitmap(path.replace("exfile://", "")) : null;
        }
    }

    private static boolean isAssetPath(String path) {
        return path.startsWith("assets://");
    }

    private static boolean isInFilePath(String path) {
        return path.startsWith("infile://");
    }

    private static boolean isExFilePath(String path) {
        return path.startsWith("exfile://");
    }

    private static boolean isPicturePath(String path) {
        return path.startsWith("picture://");
    }

    private static Bitmap loadAssetBitmap(Context context, String fileName) {
        // try-with-resources closes the stream on both success and failure; decodeStream returns
        // null for data it cannot decode.
        try (InputStream assetsIs = context.getAssets().open(fileName)) {
            return BitmapFactory.decodeStream(assetsIs);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

    private static Bitmap loadInternalBitmap(Context context, String fileName) {
        try (FileInputStream fis = context.openFileInput(fileName)) {
            return BitmapFactory.decodeStream(fis);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

    private static Bitmap loadExternalBitmap(String fileName) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // Asks the decoder for 32-bit ARGB pixels; decodeFile returns null when the file cannot be
        // decoded into a bitmap.
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(fileName, bitmapOptions);
    }


    public interface TextureLookup {
        int lookupTexture(String path);
    }
}
