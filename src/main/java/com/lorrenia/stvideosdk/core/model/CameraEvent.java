package com.lorrenia.stvideosdk.core.model;

/**
 * A message for the render loop: what it is, two int arguments, an object and the texture that
 * the frame was drawn into.
 */
public class CameraEvent {
    public int what;
    public int arg1;
    public int arg2;
    public Object obj;
    public int texture = -1;

    public CameraEvent(int what) {
        this.what = what;
    }

    public CameraEvent(int what, Object obj) {
        this.what = what;
        this.obj = obj;
    }

    public CameraEvent(int what, int arg1) {
        this.what = what;
        this.arg1 = arg1;
    }

    public CameraEvent(int what, int arg1, Object obj) {
        this.what = what;
        this.arg1 = arg1;
        this.obj = obj;
    }

    public CameraEvent(int what, int arg1, int arg2, Object obj) {
        this.what = what;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.obj = obj;
    }
}
