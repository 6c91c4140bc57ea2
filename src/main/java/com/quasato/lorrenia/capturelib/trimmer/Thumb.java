package com.quasato.lorrenia.capturelib.trimmer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * One handle of the range bar: its picture, where its left edge lies (position) and the edge it
 * turns to the selection (value), both in px.
 */
public class Thumb {
    private final int index;
    private final Bitmap bitmap;
    private int position;
    private int value;
    private float lastTouchX;
    private float lastTouchY;

    private Thumb(int index, Bitmap bitmap) {
        this.index = index;
        this.bitmap = bitmap;
    }

    /**
     * The two handles, from their drawables: the left one (index 0) padding px from the left edge
     * of a view viewWidth px wide, the right one (index 1) padding px from its right edge.
     */
    public static List<Thumb> initThumbs(Resources resources, int viewWidth, int padding, int leftRes, int rightRes) {
        List<Thumb> thumbs = new ArrayList<>(2);
        Thumb left = new Thumb(0, toBitmap(resources, leftRes));
        left.setPosition(padding);
        left.setValue(padding + left.getWidth());
        Thumb right = new Thumb(1, toBitmap(resources, rightRes));
        right.setPosition(viewWidth - padding - right.getWidth());
        right.setValue(right.getPosition());
        thumbs.add(left);
        thumbs.add(right);
        return thumbs;
    }

    public static int getThumbWidth(List<Thumb> thumbs) {
        return thumbs.isEmpty() ? 0 : thumbs.get(0).getWidth();
    }

    private static Bitmap toBitmap(Resources resources, int res) {
        Drawable drawable = ResourcesCompat.getDrawable(resources, res, null);
        int width = drawable == null ? 1 : Math.max(1, drawable.getIntrinsicWidth());
        int height = drawable == null ? 1 : Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    public int getIndex() {
        return index;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public float getLastTouchX() {
        return lastTouchX;
    }

    public void setLastTouchX(float lastTouchX) {
        this.lastTouchX = lastTouchX;
    }

    public float getLastTouchY() {
        return lastTouchY;
    }

    public void setLastTouchY(float lastTouchY) {
        this.lastTouchY = lastTouchY;
    }
}
