/*
 * Records share-related analytics events through the shared EventLogger singleton, as static
 * methods that hold no state of their own. Most methods build a small key/value map with
 * CollectionUtils.buildMap and log it against the page and source that StateManager holds at call
 * time, so the event is filed under whatever screen is active. A few use fixed page names instead,
 * such as sharepage, sharepage_web or the ranking screen. resolveShareChannel turns a media type
 * into the element name used for recording show and click events.
 */
package com.lorrenia.quasato.share;

import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.state.StateManager;
import com.lorrenia.framework.utils.CollectionUtils;
import com.lorrenia.quasato.utils.MediaTypeUtils;

import java.util.HashMap;
import java.util.Map;

public class ShareTracker {

    /**
     * The element is the channel from resolveShareChannel. If the media type matches no known
     * kind, that element is null, while the recording id and media type still go into the params.
     */
    public static void logShowRecording(String param, String mediaType) {
        Map<String, Object> params = CollectionUtils.buildMap(
                "recording_id", param,
                "media_type", mediaType
        );
        EventLogger.getInstance().logEvent(StateManager.getInstance().getCurrentPage(), "show", resolveShareChannel(mediaType), StateManager.getInstance().getSource(), params);
    }

    /**
     * The media type only selects the element name here and is not added to the params; the
     * caller's channel goes in under params_channel.
     */
    public static void logClickRecording(String param, String channel, String mediaType) {
        Map<String, Object> params = CollectionUtils.buildMap(
                "recording_id", param,
                "params_channel", channel
        );
        EventLogger.getInstance().logEvent(StateManager.getInstance().getCurrentPage(), "click", resolveShareChannel(mediaType), StateManager.getInstance().getSource(), params);
    }

    /**
     * Logs under the fixed element invite. result is the string success or failed, so false, for
     * example, logs failed alongside the number of chosen friends.
     */
    public static void logInviteClick(String id, String mediaType, int selectedCount, boolean result) {
        Map<String, Object> params = CollectionUtils.buildMap(
                "recording_id", id,
                "media_type", mediaType,
                "choose_number", selectedCount,
                "result", result ? "success" : "failed"
        );
        EventLogger.getInstance().logEvent(StateManager.getInstance().getCurrentPage(), "click", "invite", StateManager.getInstance().getSource(), params);
    }

    /**
     * Logs leaving the strongshare page and pairs with trackStrongShare, which logs the visit;
     * neither passes params.
     */
    public static void reportStrongShare() {
        EventLogger.getInstance().logPageExit("strongshare", "recording", StateManager.getInstance().getSource(), null);
    }

    public static void trackStrongShare() {
        EventLogger.getInstance().logPageVisit("strongshare", "recording", StateManager.getInstance().getSource(), null);
    }

    /**
     * The flag is logged as the string true or false, not as a boolean.
     */
    public static void logCloseShare(boolean closed) {
        Map<String, Object> params = CollectionUtils.buildMap(
                "result", closed ? "true" : "false"
        );
        EventLogger.getInstance().logEvent(StateManager.getInstance().getCurrentPage(), "click", "close", StateManager.getInstance().getSource(), params);
    }

    // Maps the recording's media type to the logged channel name; null when none matches
    public static String resolveShareChannel(String mediaType) {
        // Checks run in the order launch, join, solo, hook, and the first match wins, so a type
        // matched by more than one check gets the earlier name.
        if (MediaTypeUtils.isLaunchType(mediaType)) {
            return "launch";
        }
        if (MediaTypeUtils.isJoinType(mediaType)) {
            return "join";
        }
        if (MediaTypeUtils.isSoloType(mediaType)) {
            return "solo";
        }else if(MediaTypeUtils.isHookType(mediaType)){
            return "hook";
        }
        return null;
    }

    public static void logShowShareWindow() {
        EventLogger.getInstance().logEvent(StateManager.getInstance().getCurrentPage(), "show", "sharewindow", StateManager.getInstance().getSource(), null);
    }

    /**
     * Unlike logCloseShare, the shared flag goes into the map as a boolean value.
     */
    public static void logHideShareWindow(boolean shared) {
        Map<String, Object> params = CollectionUtils.buildMap(
                "share", shared
        );
        EventLogger.getInstance().logEvent(StateManager.getInstance().getCurrentPage(), "hide", "sharewindow", StateManager.getInstance().getSource(), params);
    }

    public static void logShareClick(String channel, Map<String, Object> params) {
        Map<String, Object> other = CollectionUtils.buildMap(
                "params_channel", channel
        );
        // Caller params are copied in after params_channel, so a caller entry with that key
        // replaces the channel argument.
        if(params != null) {
            other.putAll(params);
        }

        EventLogger.getInstance().logEvent(StateManager.getInstance().getCurrentPage(), "click", "share", StateManager.getInstance().getSource(), other);
    }

    public static void logFunctionPanelClick(String mediaId) {
        Map<String, Object> params = CollectionUtils.buildMap(
                "image_id", mediaId
        );
        EventLogger.getInstance().logEvent(StateManager.getInstance().getCurrentPage(), "click", "function_panel", StateManager.getInstance().getSource(), params);
    }

    public static void logShareButtonClick(String mediaId) {
        Map<String, Object> params = CollectionUtils.buildMap(
                "image_id", mediaId
        );
        EventLogger.getInstance().logEvent(StateManager.getInstance().getCurrentPage(), "click", "share_button", StateManager.getInstance().getSource(), params);
    }

    /**
     * Uses the same element as logWhatsappImageClick; the two differ only in the params, which are
     * recording_id here and image_id plus tag_id there.
     */
    public static void logWhatsappClick(String mediaId) {
        Map<String, Object> params = CollectionUtils.buildMap(
                "recording_id", mediaId
        );
        EventLogger.getInstance().logEvent(StateManager.getInstance().getCurrentPage(), "click", "share_whatsapp_button", StateManager.getInstance().getSource(), params);
    }

    public static void logWhatsappImageClick(String mediaId, String tagId) {
        Map<String, Object> params = CollectionUtils.buildMap(
                "image_id", mediaId,
                "tag_id", tagId
        );
        EventLogger.getInstance().logEvent(StateManager.getInstance().getCurrentPage(), "click", "share_whatsapp_button", StateManager.getInstance().getSource(), params);
    }

    public static void logSharePageRecording(String mediaId, String channel) {
        // The null cast makes logSharePageClick start from a new empty map.
        logSharePageClick(mediaId, channel, (HashMap<String, Object>) null);
    }

    /**
     * A non-null map from the caller is written to directly, so after the call it holds
     * recording_id and params_channel, replacing any values it had under those keys. The page name
     * is fixed to sharepage rather than taken from StateManager.
     */
    public static void logSharePageClick(String mediaId, String channel, HashMap<String, Object> params) {
        HashMap<String, Object> map = params == null ?
                new HashMap<String, Object>() :
                params;
        map.put("recording_id", mediaId);
        map.put("params_channel", channel);
        EventLogger.getInstance().logEvent("sharepage", "click", "share", StateManager.getInstance().getSource(), map);
    }


    public static void logSharePageImageClick(String mediaId, String tagId, String channel) {
        Map<String, Object> params = CollectionUtils.buildMap(
                "image_id", mediaId,
                "params_channel", channel,
                "tag_id", tagId
        );
        EventLogger.getInstance().logEvent("sharepage", "click", "share", StateManager.getInstance().getSource(), params);
    }

    public static void logVipShareClick(String recordingId) {
        Map<String, Object> params = CollectionUtils.buildMap(
                "params_channel", recordingId
        );
        EventLogger.getInstance().logEvent("sharepage", "click", "vip_share", StateManager.getInstance().getSource(), params);
    }

    public static void logFriendVipShare(int isVipCount) {
        Map<String, Object> params = CollectionUtils.buildMap(
                "count", isVipCount
        );
        // The count is logged as an int under count, on the fixed page share_to_friend.
        EventLogger.getInstance().logEvent("share_to_friend", "click", "vip_share", StateManager.getInstance().getSource(), params);
    }

    /**
     * contest is logged as the int passed, under is_contested, on the fixed page sharepage_web.
     */
    public static void logWebShareContest(String channel, String recordingId, int contest) {
        Map<String, Object> params = CollectionUtils.buildMap(
                "recording_id", recordingId,
                "params_channel", channel,
                "is_contested", contest
        );
        EventLogger.getInstance().logEvent("sharepage_web", "click", "share", StateManager.getInstance().getSource(), params);
    }

    /**
     * result is success or fail here, unlike the failed used by logInviteClick; shareId is logged
     * under song_id.
     */
    public static void logShareResult(String channel, String shareId, boolean succeeded) {
        Map<String, Object> params = CollectionUtils.buildMap(
                "params_channel", channel,
                "song_id", shareId,
                "result", succeeded ? "success" : "fail"
        );
        EventLogger.getInstance().logEvent(StateManager.getInstance().getCurrentPage(), "click", "share", StateManager.getInstance().getSource(), params);
    }

    // 我的排名分享
    public static void logRankShare(String shareType) {
        Map<String, Object> params = CollectionUtils.buildMap(
                "share_type", shareType
        );
        // Both the page and the source are fixed strings here, so StateManager plays no part in
        // this event.
        EventLogger.getInstance().logEvent("takethemic_session_ranking", "click", "share", "share_my_rank", params);
    }

}
