/*
 * Part of the stand-in for SVGAPlayer (com.opensource.svgaplayer, an animation player not served by the
 * registry; see SVGAParser.java: no SVGA file is decoded or drawn here): a decoded animation, which the stand-in's parser never produces.
 */
package com.opensource.svgaplayer;

public class SVGAVideoEntity {

    SVGAVideoEntity() {
    }
}
