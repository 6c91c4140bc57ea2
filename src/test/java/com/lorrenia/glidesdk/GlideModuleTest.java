/*
 * Checks the app's Glide setup, reached through ImageLoader2, and a fetcher that builds one cover
 * image out of two files. The first test copies a request builder's options into a fresh
 * RequestOptions to read the module's decode defaults, then asks Glide's registry for loaders of a
 * CoverModel. The second test writes two 40 x 40 PNGs to the cache directory and runs
 * CoverBitmapFetcher.loadData on a worker thread while the test thread drains the main looper. It
 * then decodes the returned stream and samples one pixel in each half. Glide.tearDown after every
 * test drops the Glide singleton, so each test builds it again.
 */
package com.lorrenia.glidesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.request.RequestOptions;
import com.lorrenia.glidesdk.cover.CoverBitmapFetcher;
import com.lorrenia.glidesdk.cover.CoverModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlideModuleTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void appModuleDefaultsReachEveryRequest() {
        // RequestOptions.apply copies the options the builder carries, including any defaults the
        // app module sets.
        RequestOptions options = new RequestOptions().apply(ImageLoader2.with(context).asBitmap().load("u"));
        assertEquals(DecodeFormat.PREFER_RGB_565, options.getOptions().get(Downsampler.DECODE_FORMAT));
        assertEquals(DownsampleStrategy.AT_LEAST, options.getOptions().get(DownsampleStrategy.OPTION));
        // A non-empty list means a loader is registered for CoverModel.
        assertFalse(ImageLoader2.get(context).getRegistry().getModelLoaders(new CoverModel("a", "b")).isEmpty());
    }

    @Test
    public void coverJoinsTheMiddleHalvesOfBothImages() throws Exception {
        File first = png("first", Color.RED, Color.GREEN);
        File second = png("second", Color.BLUE, Color.GREEN);
        // width 20 and height 40 give an output 20 wide and 40 tall.
        CoverBitmapFetcher fetcher = new CoverBitmapFetcher(context, new CoverModel(first.getPath(), second.getPath()), 20, 40);
        // Holds the decoded Bitmap or the failure, handed from the loader thread to the test
        // thread.
        AtomicReference<Object> result = new AtomicReference<>();
        Thread loader = new Thread(() -> fetcher.loadData(Priority.NORMAL, new DataFetcher.DataCallback<InputStream>() {
            @Override
            public void onDataReady(InputStream data) {
                result.set(BitmapFactory.decodeStream(data));
            }

            @Override
            public void onLoadFailed(Exception e) {
                result.set(e);
            }
        }));
        loader.start();
        // Idling the main looper between short joins lets any work the fetcher posts to the main
        // thread run. Without it, a fetch waiting on that work would never end.
        while (loader.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            loader.join(10);
        }
        // On failure, the message shows the exception.
        assertTrue(String.valueOf(result.get()), result.get() instanceof Bitmap);
        Bitmap cover = (Bitmap) result.get();
        assertEquals(20, cover.getWidth());
        assertEquals(40, cover.getHeight());
        // x 5 lies in the left half, from the first image; x 15 lies in the right half, from the
        // second. Neither may show the green border.
        assertColour(cover.getPixel(5, 20), Color.RED);
        assertColour(cover.getPixel(15, 20), Color.BLUE);
    }

    /** A 40x40 image: the given colour in the middle half, the border colour in the outer quarters. */
    private File png(String name, int middle, int border) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(border);
        // Columns 10 to 29 are the middle 20 of 40, over every row.
        for (int x = 10; x < 30; x++) {
            for (int y = 0; y < 40; y++) {
                bitmap.setPixel(x, y, middle);
            }
        }
        File file = new File(context.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality argument.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** JPEG shifts colours a little: the expected channel must dominate. */
    private static void assertColour(int pixel, int expected) {
        int[] actual = {Color.red(pixel), Color.green(pixel), Color.blue(pixel)};
        int[] want = {Color.red(expected), Color.green(expected), Color.blue(expected)};
        for (int i = 0; i < 3; i++) {
            // Only whether each channel is above 128 is compared. For red, a pixel of (250, 6, 3)
            // passes and (120, 6, 3) fails.
            assertEquals("channel " + i + " of " + Integer.toHexString(pixel), want[i] > 128, actual[i] > 128);
        }
    }
}
