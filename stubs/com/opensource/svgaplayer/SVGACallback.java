/*
 * Part of the stand-in for SVGAPlayer (com.opensource.svgaplayer, an animation player not served by the
 * registry; see SVGAParser.java: no SVGA file is decoded or drawn here): what an SVGAImageView reports about its animation.
 */
package com.opensource.svgaplayer;

public interface SVGACallback {
    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
