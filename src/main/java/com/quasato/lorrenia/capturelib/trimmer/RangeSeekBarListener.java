package com.quasato.lorrenia.capturelib.trimmer;

/**
 * Told of the range bar's thumbs: where they lie once the bar is laid out, and while one is
 * dragged. Values are the thumbs' inner edges in px.
 */
public interface RangeSeekBarListener {
    void onCreate(RangeSeekBarView rangeSeekBarView, int leftValue, int rightValue, int thumbWidth);

    void onSeek(RangeSeekBarView rangeSeekBarView, int index, int value);

    void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, int value);

    void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, int value);
}
