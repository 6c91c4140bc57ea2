/*
 * Helpers around the player: keeping the notification in step with the current record, posting
 * player objects on the shared RxBus, opening the play detail page when the network is up,
 * comparing tracks by recording id and normalized media URL, and reporting a full view to the API.
 * The add listener methods post the passed object as an event on the bus rather than storing it.
 * PlayerFacade uses the detail-page, user and URL checks from here.
 */
package com.lorrenia.quasato.player;

import android.content.Context;
import android.text.TextUtils;

import com.lorrenia.framework.utils.NetworkUtils;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.ApiCallbackBase;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.bean.RequestBean.ViewRequest;
import com.lorrenia.quasato.common.AppSettings;
import com.lorrenia.quasato.common.CommonUtils;
import com.lorrenia.quasato.player.event.EmptyHolderOne;
import com.lorrenia.quasato.player.event.EmptyHolderThree;
import com.lorrenia.quasato.player.event.EmptyHolderTwo;
import com.lorrenia.quasato.player.event.PlayPair;
import com.lorrenia.quasato.player.event.PlaybackResult;
import com.lorrenia.quasato.player.event.RecordingRef;
import com.lorrenia.quasato.player.notification.PlayNotificationManager;
import com.lorrenia.quasato.player.playlist.MediaItem;
import com.lorrenia.quasato.player.playlist.PlayDataManager;
import com.lorrenia.quasato.playdetail.PlayDetailActivity;

import java.util.Arrays;

import okhttp3.ResponseBody;

public class PlayerUtil {

    /**
     * Shows the notification for the current record, or cancels it when there is none.
     */
    public static void refreshPlayerState() {
        MediaItem track = PlayerFacade.getCurrentRecord();
        if (track != null) {
            PlayNotificationManager.getInstance().showNotification(track);
        } else {
            PlayNotificationManager.getInstance().cancelNotification();
        }
    }

    /** Posts an event of the player on the bus. */
    static void postEvent(Object event) {
        getEventBus().post(event);
    }

    /**
     * Nothing is kept here; the object is posted on the shared bus like any other event, so only
     * existing subscribers receive it.
     */
    public static void addStateListener(RecordingRef listener) {
        getEventBus().post(listener);
    }

    public static void addProgressListener(PlayPair listener) {
        getEventBus().post(listener);
    }

    public static void addErrorListener(EmptyHolderThree listener) {
        getEventBus().post(listener);
    }

    public static void addCompletionListener(EmptyHolderTwo listener) {
        getEventBus().post(listener);
    }

    public static void addEventListener(PlaybackResult listener) {
        getEventBus().post(listener);
    }

    public static void addBufferListener(EmptyHolderOne listener) {
        getEventBus().post(listener);
    }

    /**
     * Synchronized on the PlayerUtil class; a null context is ignored and, without network, a
     * toast is shown instead of the page.
     */
    public synchronized static void openPlayDetailIfOnline(final Context context) {
        if (context == null) return;
        if (!NetworkUtils.isNetworkAvailable(context)) {
            CommonUtils.showToast(context, ResourceUtils.getString(R.string.play_err_no_network));
        } else {
            openPlayDetail(context);
        }
    }

    private static void openPlayDetail(final Context context) {
        // Passes the trend log that PlayerFacade stored in PlayDataManager.
        PlayDetailActivity.launch(context, null, PlayDataManager.INSTANCE.takeTrendLog());
    }

    public static boolean isSameTrack(MediaItem track1, MediaItem track2) {
        // Needs a non-null recording id on track1 equal to track2's, plus non-empty media URLs
        // that match after normalization; any null track gives false.
        if (track1 == null || track1.getRecordingId() == null || track2 == null) {
            return false;
        }
        return track1.getRecordingId().equals(track2.getRecordingId()) && hasSameSource(track1, track2);
    }

    public static boolean hasSameSource(MediaItem tr1, MediaItem tr2) {
        if (tr1 == null || TextUtils.isEmpty(tr1.getMediaUrl()) || tr2 == null || TextUtils.isEmpty(tr2.getMediaUrl())) {
            return false;
        }
        return isSameUrl(tr1.getMediaUrl(), tr2.getMediaUrl());
    }

    public static boolean isSameUrl(String url1, String url2) {
        // Two null URLs do not count as equal; otherwise both are compared after normalizeUrl.
        if (url1 == null || url2 == null) {
            return false;
        }
        return TextUtils.equals(StringUtils.normalizeUrl(url1), StringUtils.normalizeUrl(url2));
    }

    public static boolean isCurrentUserTrack(MediaItem track) {
        // A null track is never the current user's.
        return track != null && AppSettings.getInstance().isCurrentUser(track.getOwnerId());
    }

    /**
     * track must be non-null, as its id is read at once.
     */
    public static void reportView(final MediaItem track, final long actualDuration) {
        String mSongId = track.getRecordingId();
        // Sends one ViewRequest with actualDuration, the fixed type "full" and the track tag;
        // success and failure are only logged, with no retry.
        getApiService().reportViews(Arrays.asList(new ViewRequest[]{new ViewRequest(mSongId,
                actualDuration, "full", track.getTrackTag())}), new ApiCallbackBase<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody data) {
                Logger2.info("view2() : onSuccess");
            }

            @Override
            public void onError(String message) {
                Logger2.info("view2() : onFail");
            }
        });
    }


    private static RxBus getEventBus() {
        return RxBus.getInstance();
    }

    private static QuasatoApiClient getApiService() {
        return QuasaToApplication.getAppComponent().getApiClient();
    }
}
