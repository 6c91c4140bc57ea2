package sdk.stari.av;

import android.graphics.Point;

/**
 * A native chain of GL filters: input() takes a texture, output() gives the filtered texture, or
 * draws it into a framebuffer. Runs on the thread of the current GL context.
 */
class ImagePipeline {
    enum Filter {
        EXTERNAL,
        ROTATE
    }

    enum Fit {
        FIT_FILL,
        FIT_COVER
    }

    enum Options {
        ROTATE_ROTATE,
        ROTATE_FLIP
    }

    private long mContext;

    private ImagePipeline(long context) {
        mContext = context;
    }

    static ImagePipeline create(Filter[] filters) {
        int[] ids = new int[filters.length];
        for (int i = 0; i < filters.length; i++) {
            ids[i] = filters[i].ordinal();
        }
        return new ImagePipeline(nativeCreate(ids));
    }

    void resize(Point size, Fit fit) {
        nativeResize(mContext, size.x, size.y, fit.ordinal());
    }

    /**
     * Sets an option of the filter at index.
     */
    void option(int index, Options option, boolean... values) {
        nativeOption(mContext, index, option.ordinal(), values);
    }

    void input(Point size, int texture, int target) {
        nativeInput(mContext, size.x, size.y, texture, target);
    }

    int output() {
        return nativeOutput(mContext);
    }

    void output(int framebuffer) {
        nativeOutputTo(mContext, framebuffer);
    }

    void release() {
        nativeRelease(mContext);
        mContext = 0;
    }

    private static native long nativeCreate(int[] filters);

    private static native void nativeResize(long context, int width, int height, int fit);

    private static native void nativeOption(long context, int index, int option, boolean[] values);

    private static native void nativeInput(long context, int width, int height, int texture, int target);

    private static native int nativeOutput(long context);

    private static native void nativeOutputTo(long context, int framebuffer);

    private static native void nativeRelease(long context);
}
