/*
 * Describes one timed line of text with layout options: alignment, spacing, scale and typeface.
 * Setters return this so calls chain, and isSameAs compares two sentences field by field.
 */
package com.lorrenia.stvideosdk.core.model;

import android.graphics.Typeface;

public class Sentence {
    private String text;
    private int startTime;
    private int endTime;
    /**
     * Defaults are alignment 0, no extra spacing, scale 1 and no typeface, and isSameAs treats a
     * missing typeface as a value of its own.
     */
    private int alignment = 0;
    private float charSpacing = 0F;
    private float lineSpacing = 0F;
    private float scale = 1;
    private Typeface typeface = null;

    public String getText() {
        return text;
    }

    public Sentence setText(String text) {
        this.text = text;
        return this;
    }

    public int getStartTime() {
        return startTime;
    }

    public Sentence setStartTime(int startTime) {
        this.startTime = startTime;
        return this;
    }

    public int getEndTime() {
        return endTime;
    }

    public Sentence setEndTime(int endTime) {
        this.endTime = endTime;
        return this;
    }

    public int getAlignment() {
        return alignment;
    }

    public Sentence setAlignment(int alignment) {
        this.alignment = alignment;
        return this;
    }

    public float getCharSpacing() {
        return charSpacing;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public Sentence setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
        return this;
    }

    public float getScale() {
        return scale;
    }

    public Sentence setScale(float scale) {
        this.scale = scale;
        return this;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    /**
     * Returns true only when text, start and end times, alignment and typeface match exactly and
     * the three float settings lie within 0.01 of each other. Both this.text and other must be
     * non-null, since text.equals and other's fields are read directly.
     */
    public boolean isSameAs(Sentence other) {
        if (!this.text.equals(other.text)) {
            return false;
        }

        if (this.startTime != other.startTime ||
                this.endTime != other.endTime ||
                this.alignment != other.alignment ||
                !nearlyEqual(this.charSpacing, other.charSpacing) ||
                !nearlyEqual(this.lineSpacing, other.lineSpacing) ||
                !nearlyEqual(this.scale, other.scale)
                ) {
            return false;
        }

        // Two sentences that both lack a typeface match; a null typeface never matches a set one.
        if (this.typeface == null ? other.typeface != null : !this.typeface.equals(other.typeface)) {
            return false;
        }

        return true;
    }

    /**
     * Uses a strict less-than on the absolute difference: 1.0 and 1.005 match, while 1.0 and 1.02
     * do not.
     */
    private boolean nearlyEqual(float a, float b) {
        return Math.abs(a - b) < 0.01;
    }
}
