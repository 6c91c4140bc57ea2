/*
 * Gson data model of an effect's index.json: a root with display and timing settings that holds a
 * list of layers, each with its own list of per-frame placement records. IndexLoader parses it
 * once per file and turns every layer and frame into listener events. Keys map through
 * @SerializedName. Fields left out of the JSON stay null for boxed types or keep their
 * initializer.
 */
package com.lorrenia.stvideosdk.core.effect;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FaceIndex implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * One frame of a layer; IndexLoader prints the six Double values with one decimal digit and
     * the frame time as an integer, in the order declared here.
     */
    public static class PhotoFrame implements Serializable {

        private static final long serialVersionUID = 1L;
        @SerializedName("PHOTO_VX")
        public Double photoVx;
        @SerializedName("PHOTO_VY")
        public Double photoVy;
        @SerializedName("PHOTO_TX")
        public Double photoTx;
        @SerializedName("PHOTO_TY")
        public Double photoTy;
        @SerializedName("PHOTO_W")
        public Double photoW;
        @SerializedName("PHOTO_H")
        public Double photoH;
        @SerializedName("PHOTO_FRAMETIME")
        public Integer photoFrametime;

    }

    public static class PhotoLayer implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("PHOTO_NAME")
        public String photoName;
        @SerializedName("PHOTO_IS_NAME")
        public Integer photoIsName;
        /**
         * IndexLoader reads the size of this list and iterates it, so a layer without
         * PHOTOS_DATA_SET makes the whole parse return false.
         */
        @SerializedName("PHOTOS_DATA_SET")
        public List<PhotoFrame> photosDataSet = null;
        /**
         * Passed to getMediaType; the default covers files that leave RES_TYPE out.
         */
        @SerializedName("RES_TYPE")
        public String resType = "png";
        @SerializedName("ALGORITHM_TAG")
        public String algorithmTag;
        @SerializedName("START_FRAME")
        public Integer startFrame;
        @SerializedName("TRACK_FRAME")
        public Integer trackFrame;
        @SerializedName("BLEND_TYPE")
        public String blendType;
        /**
         * Compared with 0 after unboxing, so it must be present. A positive value is sent as
         * "true" and zero or negative as "false".
         */
        @SerializedName("REPEAT_TAG")
        public Integer repeatTag;
        @SerializedName("SCALE")
        public float scale = 1.0f;
        @SerializedName("PASSING_VALUE")
        public Integer passingValue;
    }

    @SerializedName("KEY_MODULE_SET")
    public List<PhotoLayer> keyModuleSet = null;
    @SerializedName("SLIDER_SHOWN")
    public Integer sliderShown;
    @SerializedName("LV3_INDEX")
    public Integer lv3Index;
    @SerializedName("THUMB_NAME")
    public String thumbName;
    @SerializedName("THUMB_IS_NAME")
    public Integer thumbIsName;
    @SerializedName("INITIALVALUE")
    public Double initialvalue;
    @SerializedName("MODULE_COUNT")
    public Integer moduleCount;
    @SerializedName("LB_NAME")
    public String lbName;
    /**
     * Sent as the second number of the first event, with 999 when GIF_RATE is absent.
     */
    @SerializedName("GIF_RATE")
    public Integer gifRate = 999;
    /**
     * IndexLoader rejects any version above 1.2.
     */
    @SerializedName("version")
    public float version = 1.f;

}
