/*
 * Times the interval from construction until the player first becomes ready while playWhenReady is
 * set, or first reports an error. That interval is sent once as a "player_loading" timed event,
 * with the URI host and second-to-last path segment logged alongside it. The clock starts in the
 * constructor, so an instance must be created as loading begins. After the first ready or error
 * callback, the loaded flag silences both callbacks.
 */
package com.lorrenia.quasato.player.log;

import android.net.Uri;

import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.quasato.common.CommonUtils;
import com.lorrenia.quasato.player.Player2;

import java.util.List;

/**
 * 首次就绪或出错时上报一次加载耗时
 */
public class LoadingLogger implements Player2.PlayerEventListener {

    /**
     * Set after the first report even when uri is null, so a null uri means no event is ever
     * logged and later callbacks are ignored.
     */
    private boolean loaded = false;
    private boolean reported = false;
    private long startTime;
    private Uri uri;
    private int recordType;

    public LoadingLogger(int recordType, Uri uri) {
        this.uri = uri;
        this.recordType = recordType;
        this.startTime = System.currentTimeMillis();
    }

    private long getElapsedTime() {

        long currentTime = System.currentTimeMillis();
        long totalDuration = currentTime - startTime;

        return totalDuration;
    }


    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // A ready state without playWhenReady, such as a paused preload, does not end the timing.
        if (playWhenReady && playbackState == 3 && !loaded) {
            // ready
            reportLoading(null);
        }
    }

    @Override
    public void onPlayerError(Exception error) {
        if (!loaded) {
            reportLoading(error);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    /**
     * Returns the segment before the last one, e.g. "/a/b/c.mp4" gives "b". Fewer than two
     * segments, a null uri or any exception gives "".
     */
    private String getSecondLastSegment(Uri uri) {
        String ret = "";
        try {
            if (uri != null) {
                List<String> paths = uri.getPathSegments();
                if (paths != null && paths.size() >= 2) {
                    ret = paths.get(paths.size() - 2);
                }
            }
        } catch (Exception ignored) {
        }
        return ret;
    }

    /**
     * A null argument means success and is logged with code "200"; otherwise the exception's class
     * name is the code. The timestamp is converted to seconds, while elapsedTime stays in
     * milliseconds.
     */
    private void reportLoading(Exception resultCode) {

        if (uri != null) {
            String logHost = uri.getHost();
            String logPathSeg = getSecondLastSegment(uri);
            long sunixTimestamp = CommonUtils.toSeconds(System.currentTimeMillis());
            long elapsedTime = getElapsedTime();
            String logCode = resultCode != null ? resultCode.getClass().getName() : "200";

            Logger2.d("PlayerEventLogger", "player loading...");
            Logger2.d("PlayerEventLogger", "  host:" + logHost);
            Logger2.d("PlayerEventLogger", "  params:" + logPathSeg);
            Logger2.d("PlayerEventLogger", "  startTime:" + startTime);
            Logger2.d("PlayerEventLogger", "  totalCost:" + elapsedTime);
            Logger2.d("PlayerEventLogger", "  record type:" + recordType);
            Logger2.d("PlayerEventLogger", "  code:" + logCode);

            EventLogger.getInstance().logTimedEvent(
                    "player_loading",
                    logPathSeg,
                    recordType + "",
                    sunixTimestamp,
                    elapsedTime,
                    logCode);
        }
        loaded = true;
    }

}
