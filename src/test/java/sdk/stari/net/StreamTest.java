package sdk.stari.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.Uri;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The paths that end before the native library is reached. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StreamTest {

    @Test
    public void hostWithoutSchemeOrAuthorityIsRejected() {
        assertFalse(Stream.addStreamAccessHost(Stream.Type.LIVE, null));
        assertFalse(Stream.addStreamAccessHost(Stream.Type.LIVE, Uri.parse("stream.example/path")));
        assertEquals(null, Stream.getStreamAccessHost(Stream.Type.LIVE));
        assertEquals(0, Stream.registerPlayer(new Object(), Stream.Type.LIVE, new byte[0]));
    }

    @Test
    public void createStreamWithoutHostFailsOnce() throws InterruptedException {
        CountDownLatch failed = new CountDownLatch(1);
        String[] body = new String[1];
        int[] status = {-1};
        new CreateStream(Stream.Type.KTV, "session", "region", new String[0], 1000, new CreateStream.Listener() {
            @Override
            public void onCreateSuccess(CreateStream self, String pushUrl, String url) {
            }

            @Override
            public void onFailed(CreateStream self, int httpStatus, String reason) {
                status[0] = httpStatus;
                body[0] = reason;
                failed.countDown();
            }
        });
        assertEquals(true, failed.await(5, TimeUnit.SECONDS));
        assertEquals(0, status[0]);
        assertEquals("host not set", body[0]);
    }
}
