package com.lorrenia.quasato.bean;

/**
 * The answer of the image guide call; the start reads none of its fields.
 */
public class ImageGuideResponseBean {
}
