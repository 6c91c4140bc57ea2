/*
 * A mutable width and height pair with static factories that map an integer code to a fresh Size,
 * so a caller may change its result without affecting anyone else.
 */
package com.lorrenia.stvideosdk.core.model;

public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setSize(int w, int h) {
        this.width = w;
        this.height = h;
    }

    /**
     * Picks by range, checked from the top: 300 and above gives 180x320, 200 to 299 gives 180x240,
     * 100 to 199 gives 180x180, and anything lower falls back to 180x320.
     */
    public static Size portraitSizeFor(int code) {
        if (code >= 300) {
            return new Size(180, 320);
        } else if (code >= 200) {
            return new Size(180, 240);
        } else if (code >= 100) {
            return new Size(180, 180);
        }
        return new Size(180, 320);
    }

    /**
     * Only the six listed codes are matched exactly; any other code, such as 300, gives 720x1280.
     */
    public static Size sizeForCode(int code) {
        switch (code) {
            case 101:
                return new Size(480, 480);
            case 102:
                return new Size(720, 720);
            case 201:
                return new Size(480, 640);
            case 202:
                return new Size(720, 960);
            case 301:
                return new Size(360, 640);
            case 302:
                return new Size(720, 1280);
        }
        return new Size(720, 1280);
    }

    /**
     * Differs from sizeForCode in that 101 maps to 480x640 like 201, not to 480x480, and 102
     * shares 720x960 with 202.
     */
    public static Size legacySizeFor(int code) {
        switch (code) {
            case 101:
            case 201:
                return new Size(480, 640);
            case 102:
            case 202:
                return new Size(720, 960);
            case 301:
                return new Size(360, 640);
            case 302:
                return new Size(720, 1280);
        }
        return new Size(720, 1280);
    }

    /**
     * Has only two outcomes: codes of 300 or more give 640x360, and everything else gives 640x480.
     */
    public static Size landscapeSizeFor(int code) {
        if (code >= 300) {
            return new Size(640, 360);
        }
        return new Size(640, 480);
    }
}
