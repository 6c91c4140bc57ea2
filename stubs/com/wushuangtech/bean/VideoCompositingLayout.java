package com.wushuangtech.bean;

/** Stand-in for the TTT RTC SDK's layout of a mixed picture: the canvas and each user's region in it. */
public class VideoCompositingLayout {
    public int mCanvasWidth;
    public int mCanvasHeight;
    public Region[] regions;

    public static class Region {
        public long mUserID;
        public double x;
        public double y;
        public double width;
        public double height;
    }
}
