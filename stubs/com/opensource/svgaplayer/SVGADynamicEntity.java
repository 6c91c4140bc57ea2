/*
 * Part of the stand-in for SVGAPlayer (com.opensource.svgaplayer, an animation player not served by the
 * registry; see SVGAParser.java: no SVGA file is decoded or drawn here): the images and texts that replace named layers of an animation; kept, drawn by nobody.
 */
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.text.TextPaint;

import java.util.HashMap;
import java.util.Map;

public class SVGADynamicEntity {

    final Map<String, Bitmap> images = new HashMap<>();
    final Map<String, CharSequence> texts = new HashMap<>();

    public void setDynamicImage(Bitmap bitmap, String forKey) {
        images.put(forKey, bitmap);
    }

    public void setDynamicText(String text, TextPaint textPaint, String forKey) {
        texts.put(forKey, text);
    }
}
