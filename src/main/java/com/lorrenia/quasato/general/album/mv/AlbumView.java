package com.lorrenia.quasato.general.album.mv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorrenia.quasato.general.R;

/**
 * Shows an album's photos one after another (cross-fading from one to the next) or a single
 * cover, with an optional dark gradient at the bottom for text over it.
 */
public class AlbumView extends FrameLayout {

    static final long FADE_MS = 600;

    private final ImageView[] images = new ImageView[2];
    private final View gradient;
    private int front;

    public AlbumView(Context context) {
        this(context, null);
    }

    public AlbumView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlbumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        for (int i = 0; i < images.length; i++) {
            images[i] = new ImageView(context);
            images[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(images[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        images[1].setAlpha(0f);
        gradient = new View(context);
        gradient.setBackgroundResource(R.drawable.general_album_gradient);
        addView(gradient, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void setGradientVisible(boolean visible) {
        gradient.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Shows the image (the placeholder until it loads, or for no url); fades over from the image
     * before when fade is true.
     */
    void showImage(String url, int placeholder, boolean fade) {
        ImageView back = images[1 - front];
        ImageView shown = images[front];
        if (fade) {
            shown = back;
            front = 1 - front;
        }
        if (url == null || url.isEmpty()) {
            shown.setImageResource(placeholder);
        } else {
            Glide.with(this).load(url).placeholder(placeholder).error(placeholder).into(shown);
        }
        if (fade) {
            shown.animate().alpha(1f).setDuration(FADE_MS).start();
            images[1 - front].animate().alpha(0f).setDuration(FADE_MS).start();
        } else {
            shown.setAlpha(1f);
            images[1 - front].setAlpha(0f);
        }
    }

    void clear() {
        for (ImageView image : images) {
            image.animate().cancel();
            // the application's: the page may be closing (a fragment's onDestroy), and Glide refuses a destroyed activity's
            Glide.with(getContext().getApplicationContext()).clear(image);
        }
    }
}
