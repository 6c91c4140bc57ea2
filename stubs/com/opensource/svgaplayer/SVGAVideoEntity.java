/*
 * Part of the stand-in for SVGAPlayer (com.opensource.svgaplayer, an animation player not served by the
 * registry; see SVGAParser.java: no SVGA file is decoded or drawn here): a decoded animation, which the stand-in's parser never produces.
 */
package com.opensource.svgaplayer;

import android.graphics.Bitmap;

import java.util.HashMap;

public class SVGAVideoEntity {

    private final HashMap<String, Bitmap> images = new HashMap<>();

    SVGAVideoEntity() {
    }

    /** The animation's pictures by their keys: none, since nothing is decoded. */
    public HashMap<String, Bitmap> getImages() {
        return images;
    }
}
