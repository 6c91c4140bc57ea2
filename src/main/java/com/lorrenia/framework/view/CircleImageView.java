package com.lorrenia.framework.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A round image (an avatar): the picture cropped to a circle, with an optional border. The
 * drawing is the served CircleImageView library's.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
