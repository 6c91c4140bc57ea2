/*
 * Computes video placement in two forms. One form is VideoCompositingLayout objects whose regions
 * are fractions of a canvas: two equal tiles side by side, or one tile filling the canvas. The
 * other form is pixel rectangles applied with View.layout to the first two children of a
 * container, scaled from a 368x640 reference. setViewSize gives a tile its size, and the layout
 * methods then position children of that size. getBorderWidth is added to every edge and size, and
 * it returns 0.
 */
package com.lorrenia.livelib.room.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorrenia.framework.utils.ScreenUtils;
import com.lorrenia.livelib.room.util.RoomScreenUtils;
import com.wushuangtech.bean.VideoCompositingLayout;

public final class VideoLayout {
    public static String defaultAppId = "123456";
    public static String defaultScene = "Live";

    /**
     * Both regions share the same size and y. The owner starts at x 0, and the invitee starts at
     * 0.5054348, so its right edge lands at 0.5054348+0.4945652 = 1.0. That leaves a gap of about
     * 0.0109 of the canvas width between the tiles. Vertically, both tiles span 0.1484 to about
     * 0.5437 of the canvas.
     */
    public static VideoCompositingLayout createTwoUserLayout(long ownerID, long inviteeID , int screenWidth , int screenHeight) {
        VideoCompositingLayout layout = new VideoCompositingLayout();
        layout.mCanvasWidth = screenWidth;
        layout.mCanvasHeight = screenHeight;
        VideoCompositingLayout.Region[] regions = new VideoCompositingLayout.Region[2];
        VideoCompositingLayout.Region region = new VideoCompositingLayout.Region();
        // 设置height占整个合图的比例
        region.height=(double) 0.39531248807907104;
        // 设置width占整个合图的比例
        region.width= (double) 0.4945652186870575;
        // 设置X的位置占整个合图的比例
        region.x=0.0;
        // 设置y的位置占整个合图的比例
        region.y=(double) 0.1484375;
        region.mUserID =ownerID;
        VideoCompositingLayout.Region region2 = new VideoCompositingLayout.Region();
        region2.height=(double) 0.39531248807907104;
        region2.width= (double) 0.4945652186870575;
        region2.x=(double) 0.5054348111152649;
        region2.y=(double) 0.1484375;
        region2.mUserID = inviteeID ;
        regions[0] = region;
        regions[1] = region2;
        layout.regions=regions;

        return layout;
    }

    /**
     * The single region covers the whole canvas (x=y=0, width=height=1), so the owner's video
     * fills it.
     */
    public static VideoCompositingLayout createSingleUserLayout(long ownerID , int screenWidth , int screenHeight) {
        VideoCompositingLayout layout = new VideoCompositingLayout();
        layout.mCanvasWidth = screenWidth;
        layout.mCanvasHeight = screenHeight;
        VideoCompositingLayout.Region[] regions = new VideoCompositingLayout.Region[1];
        VideoCompositingLayout.Region region = new VideoCompositingLayout.Region();
        region.height=(double) 1;
        region.width= (double) 1;
        region.x=0;
        region.y=0;
        region.mUserID =ownerID;
        regions[0] = region;
        layout.regions=regions;
        return layout;
    }

    /**
     * Same tile size and column as layoutCallViews, but the top is 0.475 of the screen height
     * instead of 0.364, so the pair sits lower. Child 1 is the upper tile and child 0 sits below
     * it by itemHeight+space; children past index 1 are left untouched. On a 1080x1920 screen,
     * child 1 gets (763,912)-(1050,1302) and child 0 gets (763,1332)-(1050,1722).
     */
    public static void layoutCallViewsLower(Context context, ViewGroup container) {
        Context ctx = context.getApplicationContext();
        int screenWidth = ctx.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = ctx.getResources().getDisplayMetrics().heightPixels;
        int itemWidth = (int) (0.26630434f * screenWidth);
        int itemHeight = (int) (0.203125f * screenHeight);
        int leftx = (int) (0.70652175f * screenWidth);
        int topy = (int) (0.475f * screenHeight);
        int space = (int) (0.015625f * screenHeight);

        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (i == 0) {
                child.layout(leftx - getBorderWidth(ctx), topy + itemHeight + space - getBorderWidth(ctx),
                        leftx + itemWidth + getBorderWidth(ctx), topy + itemHeight + space + itemHeight + getBorderWidth(ctx) * 2);
            } else if (i == 1) {
                child.layout(leftx - getBorderWidth(ctx), topy - getBorderWidth(ctx),
                        leftx + itemWidth + getBorderWidth(ctx), topy + itemHeight + getBorderWidth(context));
            }
        }
    }

    /**
     * The column starts at 0.7065 of the width and is 0.2663 wide, so its right edge is at about
     * 97.3% of the screen. Positions set with View.layout hold only until the container lays out
     * its children again.
     */
    public static void layoutCallViews(Context context, ViewGroup container) {
        Context ctx = context.getApplicationContext();
        int screenWidth = ctx.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = ctx.getResources().getDisplayMetrics().heightPixels;
        int itemWidth = (int) (0.26630434f * screenWidth);
        int itemHeight = (int) (0.203125f * screenHeight);
        int leftx = (int) (0.70652175f * screenWidth);
        int topy = (int) (0.3640625f * screenHeight);
        int space = (int) (0.015625f * screenHeight);

        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (i == 0) {
                child.layout(leftx - getBorderWidth(ctx), topy + itemHeight + space - getBorderWidth(ctx),
                        leftx + itemWidth + getBorderWidth(ctx), topy + itemHeight + space + itemHeight + getBorderWidth(ctx) * 2);
            } else if (i == 1) {
                child.layout(leftx - getBorderWidth(ctx), topy - getBorderWidth(ctx),
                        leftx + itemWidth + getBorderWidth(ctx), topy + itemHeight + getBorderWidth(ctx));
            }
        }
    }

    /**
     * The scale follows the limiting screen side. When height/width is below 640/368 (1.7391304),
     * the width limits and scale = width/368; otherwise scale = height/640. KTV tiles use that
     * single scale for 98x130 reference units. Other tiles scale the width by width/368 and the
     * height by height/640 separately, so their aspect can change. On a 1080x1920 screen, scale is
     * 3.0 and a KTV tile is 294x390, while a non-KTV tile is 288x390. The +0.5 rounds to the
     * nearest pixel.
     */
    public static void setViewSize(Context context, View view, boolean isKTV) {
        Context ctx = context.getApplicationContext();
        int screenWidth = isKTV ? ScreenUtils.getScreenWidth() : ctx.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = isKTV ? RoomScreenUtils.getScreenHeight(ctx) : ctx.getResources().getDisplayMetrics().heightPixels;

        float scale;
        if ((float) screenHeight / screenWidth < 1.7391304f) {
            scale = screenWidth / 368f;
        } else {
            scale = screenHeight / 640f;
        }
        int width;
        int height;
        if (isKTV) {
            width = (int) (98f * scale + 0.5) + getBorderWidth(ctx) * 2;
            height = (int) (130f * scale + 0.5) + getBorderWidth(ctx) * 2;
            RelativeLayout.LayoutParams videoParams0 = new RelativeLayout.LayoutParams(width, height);
            view.setLayoutParams(videoParams0);
        } else {
            width = (int) (98f * screenWidth / 368f + 0.5) + getBorderWidth(ctx) * 2;
            height = (int) (130f * screenHeight / 640f + 0.5) + getBorderWidth(ctx) * 2;
            RelativeLayout.LayoutParams videoParams0 = new RelativeLayout.LayoutParams(width, height);
            view.setLayoutParams(videoParams0);
        }
    }

    /**
     * Places tiles at reference offsets (260,304), 98x130 in size with a 10-unit gap, all scaled.
     * videoHeight is half of the overflow when the 368x640 reference is scaled to fill the screen.
     * It shifts tiles up on shorter screens and left on taller ones, keeping them aligned with a
     * centred reference frame.
     */
    public static void layoutVideoViews(Context context, ViewGroup container) {
        Context ctx = context.getApplicationContext();
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = RoomScreenUtils.getScreenHeight(ctx);
        boolean isFullScreen = (float) screenHeight / screenWidth >= 1.7391304f;
        int videoHeight;
        int topy;
        int leftx;
        int itemWidth;
        int itemHeight;
        int space;
        if (!isFullScreen) {//普通屏
            // The reference scaled to the screen width is taller than the screen. On 1080x1800
            // this gives (1878-1800)/2 = 39, and with scale 2.935 the upper tile's top is 892-39 =
            // 853, with leftx 763.
            videoHeight = (int) (640f * screenWidth / 368f + 0.5) - screenHeight;//640/368
            videoHeight /= 2;
            float scale = screenWidth / 368f;
            itemWidth = (int) (98f * scale + 0.5) + getBorderWidth(ctx) * 2;
            itemHeight = (int) (130f * scale + 0.5) + getBorderWidth(ctx) * 2;
            leftx = (int) (260f * scale);
            topy = (int) (304f * scale) - videoHeight;
            space = (int) (10f * scale);

        } else {//全面屏
            // 0.575 is 368/640, so this is the reference width scaled to the screen height minus
            // the screen width. On 1080x2340 this gives (1346-1080)/2 = 133, so leftx becomes
            // 950-133 = 817.
            videoHeight = (int) (screenHeight * 0.575f + 0.5) - screenWidth;
            videoHeight /= 2;
            float scale = screenHeight / 640f;
            itemWidth = (int) (98f * scale + 0.5) + getBorderWidth(ctx) * 2;
            itemHeight = (int) (130f * scale + 0.5) + getBorderWidth(ctx) * 2;
            topy = (int) (304f * scale);
            leftx = (int) (260f * scale) - videoHeight;
            space = (int) (10f * scale);
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (i == 0) {
                child.layout(leftx - getBorderWidth(ctx), topy + itemHeight + space - getBorderWidth(ctx),
                        leftx + itemWidth + getBorderWidth(ctx), topy + itemHeight + space + itemHeight + getBorderWidth(ctx) * 2);
            } else if (i == 1) {
                child.layout(leftx - getBorderWidth(ctx), topy - getBorderWidth(ctx),
                        leftx + itemWidth + getBorderWidth(ctx), topy + itemHeight + getBorderWidth(ctx));
            }
        }
    }

    /**
     * The context is not read, and every border term in this class adds nothing because this
     * returns 0.
     */
    public static int getBorderWidth(Context context) {
        return 0;
    }

    /**
     * Modes 0, 1 and 2 pass through unchanged, and any other value, negative ones included,
     * becomes 0.
     */
    public static int normalizeMode(int mode) {
        switch (mode) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 0;
        }
    }
}
