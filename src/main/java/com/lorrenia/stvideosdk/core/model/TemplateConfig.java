/*
 * Gson model of a template description: a format version, one template with its size, frame rate,
 * frame count, render depth and placeholder slots, and a list of materials, each with its own
 * path, timing and flags. Each field's JSON key comes from its SerializedName, so renaming a Java
 * field leaves parsing unchanged, but changing an annotation string changes which key is read.
 */
package com.lorrenia.stvideosdk.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TemplateConfig {
    @SerializedName("version")
     public float version;
    @SerializedName("template")
     public Template template;
    @SerializedName("material")
     public List<Material> materials;

    public static class Template {
        @SerializedName("path")
         public String path;
        @SerializedName("type")
         public String type;
        @SerializedName("width")
         public int width;
        @SerializedName("height")
         public int height;
        @SerializedName("target_framerate")
         public int targetFramerate;
        @SerializedName("frame_count")
         public int frameCount;
        @SerializedName("render_depth")
         public int renderDepth;
        @SerializedName("placeholders")
         public List<Placeholder> placeholders;
    }

    /**
     * Gson builds these through the implicit no-arg constructor, so when a key is missing the
     * initializer values stand: start at 0, end at -1, no looping and no decryption.
     */
    public static class Material {
        @SerializedName("path")
         public String path;
        @SerializedName("start_time")
         public int startTime = 0;
        @SerializedName("end_time")
         public int endTime = -1;  // 没有结束时间
        @SerializedName("width")
        public int width;
        @SerializedName("height")
        public int height;
        @SerializedName("placeholder_number")
        public int placeholderNumber;
        @SerializedName("need_loop")
        public boolean needLoop = false;
        @SerializedName("need_decrypt")
        public boolean needDecrypt = false;
    }

    /**
     * One slot in the template, identified by its number, with an integer position and size and
     * its own render depth.
     */
    public static class Placeholder {
        @SerializedName("number")
        public int number;
        @SerializedName("type")
        public String type;
        @SerializedName("render_depth")
        public int renderDepth;
        @SerializedName("x")
        public int x;
        @SerializedName("y")
        public int y;
        @SerializedName("width")
        public int width;
        @SerializedName("height")
        public int height;
        @SerializedName("is_user_position")
        public boolean isUserPosition;
    }
}
