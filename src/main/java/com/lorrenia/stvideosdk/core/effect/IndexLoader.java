/*
 * Reads an effect's index.json into FaceIndex and replays it to the listener as a fixed sequence
 * of events under effect type 12. Listeners get notifyEnabled(false), one 1201 header, then per
 * layer a 1202 event followed by one 1203 event per frame. A closing 1207 and notifyEnabled(true)
 * end the sequence. Each payload is a comma-separated list built with Locale.US, so decimals
 * always use a dot and never clash with the commas.
 */
package com.lorrenia.stvideosdk.core.effect;

import android.graphics.Bitmap;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorrenia.stvideosdk.env.SdkEnvironment;
import com.lorrenia.stvideosdk.core.util.VideoSizeUtil;
import com.lorrenia.stvideosdk.core.jni.BitmapTextureCache;

import java.io.File;
import java.util.Locale;

public class IndexLoader extends FileEffectLoader {
    public IndexLoader() {
        super(12);
    }

    protected boolean parseIndex(String json, File workDir) {
        try {
            FaceIndex index = new Gson().fromJson(json, FaceIndex.class);
            // Checked before any event, so a rejected version leaves listeners untouched.
            if (index.version > 1.2f) return false;
            String prefix = "exfile://" + workDir.getAbsolutePath();

            notifyEnabled(false);
            // The header carries the layer count and the gif rate; two layers and no GIF_RATE give
            // "2,999".
            notifyEffect(12, 1201,
                String.format(Locale.US, "%d,%d", index.keyModuleSet.size(), index.gifRate));
            int index_cnt = 0;
            for (FaceIndex.PhotoLayer layer : index.keyModuleSet) {
                String imgPath;
                int imgWidth;
                int imgHeight;
                // A result of 1 treats the layer as video, and every other value is loaded as a
                // PNG bitmap.
                int resType = this.getMediaType(layer.resType);
                if (resType == 1) {
                    imgPath = String.format("%s/%s.mp4", workDir.getAbsolutePath(), layer.photoName);
                    Pair<Integer, Integer> resolution = VideoSizeUtil.getVideoSize(imgPath);
                    if (resolution.first != null && resolution.second != null) {
                        imgWidth = resolution.first;
                        imgHeight = resolution.second;
                    } else {
                        imgWidth = 0;
                        imgHeight = 0;
                    }
                    // Video layers always report the videoMix blend code, whatever BLEND_TYPE
                    // said.
                    layer.blendType = "videoMix";
                } else {
                    imgPath = String.format("%s/%s.png", prefix, layer.photoName);
                    // The bitmap is read here only for its size; if loadBitmap returns null, the
                    // next line throws and parsing ends with false.
                    Bitmap bitmap = BitmapTextureCache.loadBitmap(SdkEnvironment.INSTANCE.getContext(), imgPath);
                    imgWidth = bitmap.getWidth();
                    imgHeight = bitmap.getHeight();
                }

                int dataset_cnt = layer.photosDataSet.size();
                // Unboxed, so a missing REPEAT_TAG throws and aborts the whole index.
                String repeatTag = layer.repeatTag > 0 ? "true" : "false";
                String mode = EffectTypeMapper.getBlendCode(layer.blendType);
                String tag = EffectTypeMapper.getGifCode(layer.algorithmTag);
                // Layer fields in order are layer index, path, width, height, frame count, repeat
                // flag, start frame, track frame, blend code, tag code, scale with one decimal,
                // and media type. Null codes or frame numbers print as "null".
                notifyEffect(12, 1202,
                    String.format(Locale.US, "%d,%s,%d,%d,%d,%s,%d,%d,%s,%s,%.1f,%d",
                        index_cnt, imgPath, imgWidth, imgHeight, dataset_cnt,
                        repeatTag, layer.startFrame, layer.trackFrame, mode, tag,
                        layer.scale, resType));

                int dataset_index = 0;
                for (FaceIndex.PhotoFrame frame : layer.photosDataSet) {
                    // Frame fields are layer index, frame index, the six placement values with one
                    // decimal and the frame time; the third frame of the first layer starts
                    // "0,2,".
                    notifyEffect(12, 1203,
                        String.format(Locale.US, "%d,%d,%.1f,%.1f,%.1f,%.1f,%.1f,%.1f,%d",
                            index_cnt, dataset_index,
                            frame.photoVx, frame.photoVy, frame.photoTx, frame.photoTy,
                            frame.photoW, frame.photoH, frame.photoFrametime));
                    ++dataset_index;
                }
                ++index_cnt;
            }
            notifyEffect(12, 1207, "");
            notifyEnabled(true);
            return true;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    protected String getIndexFileName() {
        return "index.json";
    }
}
