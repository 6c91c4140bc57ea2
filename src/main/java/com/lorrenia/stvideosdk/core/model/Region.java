/*
 * Holds a rectangle as float bounds plus a separate integer pixel size; the two are set
 * independently and nothing here keeps them consistent.
 */
package com.lorrenia.stvideosdk.core.model;

public class Region {
    private float x;
    private float y;
    private float width;
    private float height;

    private int pixelWidth;
    private int pixelHeight;

    public void setBounds(float x, float y, float w, float h) {
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
    }

    public void setPixelSize(int w, int h) {
        this.pixelWidth = w;
        this.pixelHeight = h;
    }

    /**
     * Joins only the float bounds with commas, e.g. bounds 0, 0.5, 1, 0.5 give "0.0,0.5,1.0,0.5";
     * the pixel size is left out.
     */
    public String describe() {
        return "" + x + "," + y + "," + width + "," + height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public int getPixelWidth() {
        return pixelWidth;
    }

    public int getPixelHeight() {
        return pixelHeight;
    }

}
