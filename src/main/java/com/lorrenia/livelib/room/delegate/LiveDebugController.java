/*
 * Sends and receives debug commands between live-room users through the room message gateway. The
 * send methods build a small parameter map, and sendRoomDebugMsg wraps it in a LiveRoomDebugBean
 * that carries a type code, the target uid and the current user as source, logs it, and sends it.
 * Incoming beans reach onDebugMessage, which drops any not addressed to the current user, parses
 * the param JSON and picks a handler by type: stream switching, camera and beauty settings, or a
 * text and status exchange. Handlers share the weakly held preview view set by setVideoView and
 * the last received debugMessage text.
 */
package com.lorrenia.livelib.room.delegate;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.lorrenia.common.utils.Analytics;
import com.lorrenia.framework.utils.JsonUtils;
import com.lorrenia.livelib.bean.LiveFilterBean;
import com.lorrenia.livelib.bean.LiveRoomDebugBean;
import com.lorrenia.livelib.config.LiveFilterStore;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.livelib.room.LiveBeautyFilterHelper;
import com.lorrenia.livelib.room.server.CallSignalManager;
import com.lorrenia.livelib.room.sdk.LiveEngineSwitchHelper;
import com.lorrenia.quasato.live.manager.LiveManager;
import com.lorrenia.quasato.live.video.PreviewScheduler;
import com.lorrenia.quasato.online.smgateway.bean.response.SMGatewayResponse;
import com.lorrenia.quasato.online.smgateway.handler.TypedResponseHandler;
import com.lorrenia.quasato.online.smgateway.request.RoomMessageSender;
import com.lorrenia.quasato.user.UserPreferences;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class LiveDebugController implements RoomDelegate.DebugListener {

    /**
     * Created eagerly; the one shared controller used by callers and as the room debug listener.
     */
    public static LiveDebugController instance = new LiveDebugController();

    /**
     * Weak so the controller does not keep the preview alive; setVideoView must run before any
     * camera command is handled.
     */
    private WeakReference<PreviewScheduler> videoViewRef;

    /**
     * Type codes written to LiveRoomDebugBean.type when sending and matched again in
     * onDebugMessage when receiving.
     */
    final int typeStream = 1;
    final int typeCamera = 2;
    final int typeMessage = 3;

    /**
     * JSON keys that both the sending and the receiving side use in the param object.
     */
    final String keyStreamType = "streamType";
    final String keyEncodeType = "encodeType";
    final String keyDisableCamera = "disableCamera";

    /**
     * Holds the last non-empty "msg" text received; stays empty until one arrives.
     */
    public String debugMessage = "";

    public void setVideoView(PreviewScheduler scroller) {
        videoViewRef = new WeakReference<>(scroller);
    }

    /**
     * Both results are ignored, so debug sends are fire-and-forget.
     */
    private TypedResponseHandler debugCallback = new TypedResponseHandler() {
        @Override
        public void onResponse(SMGatewayResponse result) {

        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {

        }
    };

    /**
     * In the test environment the settings apply on this device with tag "local_debug"; otherwise
     * a type 1 message goes to the broadcaster, whose handler applies them with tag
     * "remote_debug".
     */
    public void sendStreamType(String streamType, int frameRate) {
        if (AppPreferences.instance.isTestEnv()) {
            applyStreamSettings(streamType, frameRate, "local_debug");
        } else {
            // The broadcaster id must be numeric, or parseLong throws NumberFormatException to the
            // caller.
            long uid = Long.parseLong(LiveManager.INSTANCE.getBroadcasterId());
            HashMap<String, Object> param = new HashMap<>();
            param.put(keyStreamType, streamType);
            param.put(keyEncodeType, frameRate);
            sendRoomDebugMsg(uid, typeStream, param);
        }
    }

    public void sendDisableCamera(boolean disable) {
        long uid = Long.parseLong(LiveManager.INSTANCE.getBroadcasterId());
        HashMap<String, Object> param = new HashMap<>();
        // Sent as 1 or 0 because the receiver disables the camera only when the value reads as the
        // integer 1.
        param.put(keyDisableCamera, disable ? 1 : 0);
        sendRoomDebugMsg(uid, typeCamera, param);
    }

    public void sendDebugPing() {
        long uid = Long.parseLong(LiveManager.INSTANCE.getBroadcasterId());
        // A message with no "msg" is read by the receiver as a status request, and in the test
        // environment it replies with its current beauty and filter ids.
        sendRoomDebugMsg(uid, typeMessage, null);
    }

    @Override
    public void onDebugMessage(LiveRoomDebugBean bean) {
        if (bean == null) return;
        try {
            int type = bean.type;
            String param = bean.param;
            long uid = bean.targetUid;
            long fromUid = bean.sourceUid;

            // Only the target acts on a message; anyone else returns here before logging.
            if (uid != Long.parseLong(UserPreferences.instance.getCurrentUserId())) return;

            Analytics.INSTANCE.logEvent("gateway", "debug_receive_room_msg", "error=" + type, "desc=" + param, "uid=" + uid, "fromUid=" + fromUid);

            JsonObject json = JsonUtils.fromJson(param, JsonObject.class);

            if (type == typeStream) {

                handleStreamCommand(json, "remote_debug");
            } else if (type == typeCamera) {

                applyCameraSetting(fromUid, json);
            } else if (type == typeMessage) {

                applyDebugMessage(fromUid, json);
            }
        } catch (Exception e) {
            Analytics.INSTANCE.logEvent("gateway", "debug_receive_room_msg_exception", "desc=" + e.toString());
        }
    }


    private void applyCameraSetting(long fromUid, JsonObject json) {

        // Does nothing once the preview view has been released.
        if (videoViewRef.get() == null) return;

        // Any value other than 1 counts as re-enabling the camera.
        boolean disableCamera = json.get(keyDisableCamera).getAsInt() == 1;

        if (disableCamera) {

            videoViewRef.get().setBeautyLevel(20001);
            videoViewRef.get().setBeautyLevel(30001);
        } else {

            // Re-enabling restores the stored style filter and beauty filter, each only if
            // LiveFilterStore has one.
            LiveFilterBean filter = LiveFilterStore.INSTANCE.getStyleFilter();
            if (filter != null) {
                videoViewRef.get().setFilterStrength(filter.filterType, filter.level);
            }
            if (LiveFilterStore.INSTANCE.getBeautyFilter() != null) {
                videoViewRef.get().setBeautyLevel(LiveFilterStore.INSTANCE.getBeautyFilter().filterType);
            }
        }
    }

    private void applyDebugMessage(long fromUid, JsonObject json) {

        String msg = null;
        if (json != null && json.get("msg") != null) {
            msg = json.get("msg").getAsString();
        }
        // An empty or missing msg is answered only in the test environment, sent back to fromUid,
        // for example "beauty:3|filterId:7".
        if (TextUtils.isEmpty(msg)) {
            if (!AppPreferences.instance.isTestEnv()) return;

            int beautyLevel = LiveBeautyFilterHelper.INSTANCE.getBeautyFilterType();
            int filterId = LiveBeautyFilterHelper.INSTANCE.getStyleFilterType();
            HashMap<String, Object> param = new HashMap<>();
            param.put("msg", "beauty:" + beautyLevel + "|filterId:" + filterId);
            sendRoomDebugMsg(fromUid, typeMessage, param);
        } else {

            debugMessage = msg;
        }
    }


    private void handleStreamCommand(JsonObject json, String tag) {
        // A null object is ignored, but a missing key throws, and onDebugMessage catches it.
        if (json == null) return;
        String streamType = json.get(keyStreamType).getAsString();
        int videoEncStrategy = json.get(keyEncodeType).getAsInt();

        applyStreamSettings(streamType, videoEncStrategy, tag);
    }

    private void applyStreamSettings(String streamType, int videoEncStrategy, String tag) {
        // Stream commands take effect only in the test environment, whether they were issued
        // locally or remotely.
        if (!AppPreferences.instance.isTestEnv()) return;
        LiveEngineSwitchHelper.Companion.getInstance().resetRtcIdleTime();
        LiveEngineSwitchHelper.Companion.getInstance().requestPublishWithOptions(tag, streamType, true).withOnSuccess(LiveDebugController::onStreamSucceeded).withOnError(LiveDebugController::onStreamFailed);
    }


    private static void onStreamSucceeded() {
    }

    private static void onStreamFailed() {
    }


    /**
     * err is the type code. Returns without sending or logging when the gateway has no sender.
     * sourceUid is set to the current user so the receiver can reply to it.
     */
    private void sendRoomDebugMsg(long uid, int err, HashMap<String, Object> param) {
        RoomMessageSender messageSender = CallSignalManager.INSTANCE.getMessageSender();
        if (messageSender == null) return;
        String desc = null;
        if (param != null) {
            desc = JsonUtils.toJson(param);
        }
        Analytics.INSTANCE.logEvent("gateway", "debug_send_room_msg", "error=" + err, "desc=" + desc, "uid=" + uid);

        LiveRoomDebugBean message = new LiveRoomDebugBean();
        message.type = err;
        message.param = desc;
        message.targetUid = uid;
        message.sourceUid = Long.parseLong(UserPreferences.instance.getCurrentUserId());

        String json = JsonUtils.toJson(message);
        messageSender.sendMessage(debugCallback, json, uid);
    }
}
