/*
 * Singleton that builds protobuf gateway requests for a KTV room and passes each to the inherited
 * sendRequest with a numeric method code and the caller's handler. The requests cover the song
 * queue, singer and chorus state, seats and seat songs, and turntables. Almost every request
 * starts from baseBuilder() and the room's getKtvToken(), both from BaseRoomRequest. Room-wide
 * notices go through sendCommonMessage instead, with an integer message type, an id slot, a
 * payload string (often JSON) and the current user's name. Methods that return early on a null or
 * empty argument send nothing and never call the handler.
 */
package com.lorrenia.quasato.online.smgateway.request;

import android.util.Log;

import com.lorrenia.framework.smgateway.proto.GatewayProto;
import com.lorrenia.framework.smgateway.proto.QueueProto;
import com.lorrenia.framework.smgateway.proto.SeatProto;
import com.lorrenia.framework.utils.JsonUtils;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.date.DateUtils2;
import com.lorrenia.quasato.general.bean.UserCutSingBean;
import com.lorrenia.quasato.general.bean.UserHorseBean;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.online.bean.EmojiMessageBean;
import com.lorrenia.quasato.online.smgateway.bean.QueueItem;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatAddSongRes;
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatAutoPlayRes;
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatDelSongRes;
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatGetSongListRes;
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatItem;
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatPlaySongRes;
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatSongItem;
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatSongUpdateOp;
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatUpdateSongRes;
import com.lorrenia.quasato.online.smgateway.bean.response.GetSingerStreamInfoRes;
import com.lorrenia.quasato.online.smgateway.bean.response.SMGatewayResponse;
import com.lorrenia.quasato.online.smgateway.bean.turntable.CreateTurntableRequest;
import com.lorrenia.quasato.online.smgateway.handler.TypedResponseHandler;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.voicex.bean.RoomLabelBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 生成请求并发往服务器端
 */

public class SMGatewayRequester extends BaseRoomRequest {

    /**
     * Static once created, so every caller shares one requester and its inherited state.
     */
    private static SMGatewayRequester instance;

    /**
     * Private so that getInstance is the only way to obtain the requester.
     */
    private SMGatewayRequester() {
    }

    /**
     * Creates the instance lazily on the first call; each later call returns the same object.
     */
    public static SMGatewayRequester getInstance() {
        if (instance == null) {
            instance = new SMGatewayRequester();
        }
        return instance;
    }

    public void joinQueue(long song_id, int duration, String song_name, int sing_way, int sing_part, TypedResponseHandler handler) {
        Logger2.d("SMGateway", "joinQueue");
        // The base section and ktv token come first, and the song fields are added to the same
        // builder below.
        GatewayProto.JoinQueueRequest.Builder builder = GatewayProto.JoinQueueRequest.newBuilder().setBase(baseBuilder()).setKtvToken(getKtvToken());

        // Only song_name passes through safeString; the numeric fields are copied as given.
        builder.setSongId(song_id)
                .setDuration(duration)
                .setSongName(safeString(song_name))
                .setSingWay(sing_way)
                .setSingPart(sing_part);

        GatewayProto.JoinQueueRequest request = builder.build();

        // Feeds logRequest only and is not sent. It records the raw song_name, not the safeString
        // result.
        Map<String, Object> params = new HashMap<>();
        // Read back from the built request's base section, so the log shows the room type actually
        // sent.
        params.put("roomType", request.getBase().getRoomType());
        params.put("ktvToken", getKtvToken());
        params.put("songId", song_id);
        params.put("duration", duration);
        params.put("songName", song_name);
        params.put("singWay", sing_way);
        params.put("singPart", sing_part);
        logRequest("joinQueue", params);

        // The method code selects the gateway operation. Every code in this class is distinct, so
        // copying a method means giving it its own code.
        sendRequest(request, 33554692, handler);
    }

    /**
     * Carries only the base section and ktv token; the queue comes back through the handler.
     */
    public void getQueue(TypedResponseHandler handler) {
        Logger2.d("SMGateway", "getQueue");
        GatewayProto.GetQueueRequest.Builder builder = GatewayProto.GetQueueRequest.newBuilder().setBase(baseBuilder())
                .setKtvToken(getKtvToken());

        GatewayProto.GetQueueRequest request = builder.build();
        Map<String, Object> params = new HashMap<>();
        params.put("roomType", request.getBase().getRoomType());
        params.put("ktvToken", getKtvToken());
        logRequest("getQueue", params);
        sendRequest(request, 33554693, handler);
    }

    public void quitQueue(QueueItem item, TypedResponseHandler handler) {
        Logger2.d("SMGateway", "quitQueue");
        // A null item only logs and returns, so the handler is never called for it.
        if (item == null) {
            Logger2.d("SMGateway", "queue item can not be null");
            return;
        }
        // The entry carries uid, song_id, duration and song_name but not singing_id.
        // item.song_name is set without safeString, so it must be non-null for the builder.
        QueueProto.QueueEntry.Builder queueItemBuilder = QueueProto.QueueEntry.newBuilder()
                .setUid(item.uid)
                .setSongId(item.song_id)
                .setDuration(item.duration)
                .setSongName(item.song_name);
        QueueProto.QueueEntry queueItem = queueItemBuilder.build();


        GatewayProto.QuitQueueRequest.Builder builder = GatewayProto.QuitQueueRequest.newBuilder().setBase(baseBuilder())
                .setKtvToken(getKtvToken())
                .setQueueItem(queueItem);

        GatewayProto.QuitQueueRequest request = builder.build();
        Map<String, Object> params = new HashMap<>();
        params.put("roomType", request.getBase().getRoomType());
        params.put("ktvToken", getKtvToken());
        // The whole item is logged through its toString rather than field by field.
        params.put("queueItem", item.toString());
        logRequest("quitQueue", params);
        sendRequest(request, 33554694, handler);
    }

    public void updateSingerStatus(int status, long song_id, String singing_id, long streamid, int stream_type, int server_id, TypedResponseHandler handler) {
        Logger2.d("SMGateway", "updateSingerStatus");
        // singing_id is a String here while other methods use long singing ids; it is set as
        // given, so it must be non-null.
        GatewayProto.UpdateSingerStatusRequest.Builder builder = GatewayProto.UpdateSingerStatusRequest.newBuilder()
                .setBase(baseBuilder())
                .setKtvToken(getKtvToken())
                .setStatus(status)
                .setSongId(song_id)
                .setSingingId(singing_id)
                .setStreamId(streamid)
                .setStreamType(stream_type)
                .setServerId(server_id);


        GatewayProto.UpdateSingerStatusRequest request = builder.build();
        // The log records only roomType, ktvToken and status; the song and stream fields are sent
        // but not logged.
        Map<String, Object> params = new HashMap<>();
        params.put("roomType", request.getBase().getRoomType());
        params.put("ktvToken", getKtvToken());
        params.put("status", status);
        logRequest("updateSingerStatus", params);
        sendRequest(request, 33554695, handler);
    }

    /**
     * Builds the same four-field queue entry as quitQueue but sends it under a different method
     * code.
     */
    public void kickQueue(QueueItem item, TypedResponseHandler handler) {
        Logger2.d("SMGateway", "kickQueue");
        if (item == null) {
            Logger2.d("SMGateway", "queue item can not be null");
            return;
        }
        QueueProto.QueueEntry.Builder queueItemBuilder = QueueProto.QueueEntry.newBuilder()
                .setUid(item.uid)
                .setSongId(item.song_id)
                .setDuration(item.duration)
                .setSongName(item.song_name);
        QueueProto.QueueEntry queueItem = queueItemBuilder.build();


        GatewayProto.KickQueueRequest.Builder builder = GatewayProto.KickQueueRequest.newBuilder().setBase(baseBuilder())
                .setKtvToken(getKtvToken())
                .setQueueItem(queueItem);


        GatewayProto.KickQueueRequest request = builder.build();
        Map<String, Object> params = new HashMap<>();
        params.put("roomType", request.getBase().getRoomType());
        params.put("ktvToken", getKtvToken());
        params.put("queueItem", item.toString());
        logRequest("kickQueue", params);
        sendRequest(request, 33554701, handler);
    }

    public void kickSinger(long streamId, TypedResponseHandler handler) {
        Logger2.d("SMGateway", "kickSinger");
        // The streamId argument is stored in the request's singingId field and logged under that
        // key too.
        GatewayProto.KickSingerRequest.Builder builder = GatewayProto.KickSingerRequest.newBuilder().setBase(baseBuilder())
                .setKtvToken(getKtvToken())
                .setSingingId(streamId);


        GatewayProto.KickSingerRequest request = builder.build();
        Map<String, Object> params = new HashMap<>();
        params.put("roomType", request.getBase().getRoomType());
        params.put("ktvToken", getKtvToken());
        params.put("singingId", streamId);
        logRequest("kickSinger", params);
        sendRequest(request, 33554704, handler);
    }

    /**
     * Tells the room that the singer [uid] was removed from singing (common message type 2).
     */
    public void notifyKicked(long uid, TypedResponseHandler handler) {
        // Empty payload; the kicked uid rides in the id slot, and the sender name is the current
        // user's.
        sendCommonMessage(2, "", uid, UserManager.getUserName(), handler);
    }

    public void notifySingStart(long singingId, TypedResponseHandler handler) {
        // Message type 1, with singingId in the same id slot that notifyKicked uses for a uid.
        sendCommonMessage(1, "", singingId, UserManager.getUserName(), handler);
    }

    public void modifyQueue(QueueItem item, int sequence, TypedResponseHandler handler) {
        Logger2.d("SMGateway", "kickQueue");
        if (item == null) {
            Logger2.d("SMGateway", "queue item can not be null");
            return;
        }
        // Same entry shape as quitQueue; setSongName is called twice with the same value, so the
        // later call leaves it unchanged.
        QueueProto.QueueEntry.Builder queueItemBuilder = QueueProto.QueueEntry.newBuilder()
                .setUid(item.uid)
                .setSongId(item.song_id)
                .setSongName(item.song_name)
                .setDuration(item.duration)
                .setSongName(item.song_name);
        QueueProto.QueueEntry queueItem = queueItemBuilder.build();


        GatewayProto.ModifyQueueRequest.Builder builder = GatewayProto.ModifyQueueRequest.newBuilder().setBase(baseBuilder())
                .setKtvToken(getKtvToken())
                .setQueueItem(queueItem)
                .setDiff(sequence);


        GatewayProto.ModifyQueueRequest request = builder.build();
        Map<String, Object> params = new HashMap<>();
        params.put("roomType", request.getBase().getRoomType());
        params.put("ktvToken", getKtvToken());
        params.put("queueItem", item.toString());
        params.put("diff", sequence);
        logRequest("modifyQueue", params);
        sendRequest(request, 33554703, handler);
    }

    public void applyChorus(long lead_singer_uid, long singing_id, int apply_status, TypedResponseHandler handler) {
        Logger2.d("SMGateway", "applyChorus");
        // All three arguments go straight into the request with no null or range check.
        GatewayProto.ApplyChorusRequest.Builder builder = GatewayProto.ApplyChorusRequest.newBuilder().setBase(baseBuilder())
                .setKtvToken(getKtvToken())
                .setLeadSingerUid(lead_singer_uid)
                .setSingingId(singing_id)
                .setApplyStatus(apply_status);


        GatewayProto.ApplyChorusRequest request = builder.build();
        Map<String, Object> params = new HashMap<>();
        params.put("roomType", request.getBase().getRoomType());
        params.put("ktvToken", getKtvToken());
        params.put("lead_singer_uid", lead_singer_uid);
        params.put("singing_id", singing_id);
        params.put("apply_status", apply_status);
        logRequest("applyChorus", params);
        sendRequest(request, 33554706, handler);
    }

    /** Takes the member [uid]'s songs out of the room's queue. */
    public void sendLeaveQueue(long uid, TypedResponseHandler handler) {
        Logger2.d("SMGateway", "leaveQueue");
        // Built and sent in one expression, without a logRequest entry.
        sendRequest(GatewayProto.LeaveQueueRequest.newBuilder().setBase(baseBuilder())
                .setKtvToken(getKtvToken())
                .setUid(uid)
                .build(), 33554714, handler);
    }

    /** Ends the chorus applies of [songs] (by their singing ids). */
    public void sendClearChorus(List<QueueItem> songs, TypedResponseHandler handler) {
        Logger2.d("SMGateway", "clearChorus");
        GatewayProto.ClearChorusRequest.Builder builder = GatewayProto.ClearChorusRequest.newBuilder().setBase(baseBuilder())
                .setKtvToken(getKtvToken());
        // A null list is not an early return: it still sends a request with no singing ids, as an
        // empty list does. Elements must be non-null because each one's singing_id is read.
        if (songs != null) {
            for (QueueItem song : songs) {
                // Ids are added in list order.
                builder.addSingingIds(song.singing_id);
            }
        }
        sendRequest(builder.build(), 33554715, handler);
    }

    /** Ends the singer [uid]'s gift challenge before its time ([remainTime] left of it). */
    public void sendCancelGiftChallenge(long uid, String channelName, long remainTime, TypedResponseHandler handler) {
        Logger2.d("SMGateway", "cancelGiftChallenge");
        sendRequest(GatewayProto.CancelGiftChallengeRequest.newBuilder().setBase(baseBuilder())
                .setKtvToken(getKtvToken())
                .setUid(uid)
                .setChannelName(channelName == null ? "" : channelName)
                .setRemainTime(remainTime)
                .build(), 33554716, handler);
    }

    /**
     * The four turntable actions differ only in method code; each sends just the base section, ktv
     * token and turntable id through sendTurntableRequest.
     */
    public void sendCloseTurntable(String turntableId, TypedResponseHandler handler) {
        sendTurntableRequest(turntableId, 33555218, handler);
    }

    public void sendBeginTurntable(String turntableId, TypedResponseHandler handler) {
        sendTurntableRequest(turntableId, 33555219, handler);
    }

    public void sendJoinTurntable(String turntableId, TypedResponseHandler handler) {
        sendTurntableRequest(turntableId, 33555220, handler);
    }

    public void fetchTurntableStatus(String turntableId, TypedResponseHandler handler) {
        sendTurntableRequest(turntableId, 33555221, handler);
    }

    /**
     * Shared builder for the turntable actions. A null id is sent as an empty string, and the
     * method code is logged so the actions can be told apart in logs.
     */
    private void sendTurntableRequest(String turntableId, int method, TypedResponseHandler handler) {
        Logger2.d("SMGateway", "turntable " + method);
        sendRequest(GatewayProto.TurntableRequest.newBuilder().setBase(baseBuilder())
                .setKtvToken(getKtvToken())
                .setTurntableId(turntableId == null ? "" : turntableId)
                .build(), method, handler);
    }

    public void getSingerStarlight(long singerUid, TypedResponseHandler handler) {
        Logger2.d("SMGateway", "getSingerStarlight");
        GatewayProto.GetSingerStarlightRequest.Builder builder = GatewayProto.GetSingerStarlightRequest.newBuilder()
                .setBase(baseBuilder())
                .setKtvToken(getKtvToken())
                .setSingerUid(singerUid);

        // No logRequest entry here; only the Logger2 tag line marks the call.
        sendRequest(builder.build(), 33554707, handler);

    }

    public void broadcastHorseData(UserHorseBean.UserHorseData userHorseData, TypedResponseHandler handler) {
        // A null bean returns without sending or calling the handler.
        if (userHorseData == null) return;
        // Fills in the caller's own bean, so after the call its nick, portrait and times hold the
        // values set here.
        userHorseData.nick = UserManager.getUserName();
        // The portrait is looked up from the current user's id, parsed to a Long.
        userHorseData.portrait = UserInfo.getUserProfileByUID(Long.valueOf(UserManager.getUserId()));

        // 结束时间为当前时间加一天
        userHorseData.start_time = "0";
        // Adds 86400000 ms to now. For example, if DateUtils2.now() returns 1000000, end_time
        // becomes "87400000", stored as a decimal string.
        userHorseData.end_time = String.valueOf(DateUtils2.now() + 86400000L);

        // Message type 8, with the id slot unused (0) and the updated bean serialized to JSON.
        sendCommonMessage(8, JsonUtils.toJson(userHorseData), 0, UserManager.getUserName(), handler);
    }

    public void broadcastUserCutSingTime(UserCutSingBean bean, TypedResponseHandler handler) {
        if (bean == null) return;
        // This JSON is only logged; the message below serializes the bean a second time, so both
        // strings come from the same bean state.
        String json = JsonUtils.toJson(bean);
        Log.d("SMGateway", "broadcastUserCutSingTime: mUserCutSingBean=" + json);
        sendCommonMessage(3, JsonUtils.toJson(bean), 0, UserManager.getUserName(), handler);
    }

    public void batchSyncQueue(List<QueueItem> mDetailQueueList, TypedResponseHandler handler) {
        // A null or empty list sends nothing, and the handler is never called.
        if (mDetailQueueList != null && !mDetailQueueList.isEmpty()) {
            GatewayProto.BatchQueryQueueInfoRequest.Builder builder = GatewayProto.BatchQueryQueueInfoRequest.newBuilder().setBase(baseBuilder())
                    .setKtvToken(getKtvToken());
            for (int i = 0; i < mDetailQueueList.size(); i++) {
                QueueItem item = mDetailQueueList.get(i);
                // Each queue item is reduced to its singing_id and uid, added in list order.
                QueueProto.DetailQueueItem detailQueue = QueueProto.DetailQueueItem.newBuilder()
                        .setSingingId(item.singing_id)
                        .setUid(item.uid)
                        .build();
                builder.addQueueItem(detailQueue);
            }
            sendRequest(builder.build(), 33554712, handler);
        }
    }

    /**
     * targetUid 为 0 时不发送
     */
    public void sendToUser(long type, String data, long targetUid, TypedResponseHandler handler) {
        if (targetUid == 0L) return;
        // Unlike the room broadcasts, this uses a dedicated request addressed to one target uid,
        // with a caller-chosen long type and raw data string.
        GatewayProto.SendToUserRequest.Builder builder = GatewayProto.SendToUserRequest.newBuilder()
                .setBase(baseBuilder())
                .setKtvToken(getKtvToken())
                .setTargetUid(targetUid)
                .setType(type)
                .setData(data);
        sendRequest(builder.build(), 33555726, handler);
    }

    public void broadcastSeatUser(SeatItem item, long singing_id, TypedResponseHandler handler) {
        // Returns before the map is built when there is no seat item; the null check just below
        // therefore always passes.
        if (item == null) return;
        Map<String, Object> map = new HashMap<>();
        if (item != null) {
            map.put("seatId", item.seatId);
            map.put("userName", item.userName);
        }
        // Message type 5: the JSON payload holds seatId and userName, and singing_id fills the id
        // slot.
        sendCommonMessage(5, JsonUtils.toJson(map), singing_id, UserManager.getUserName(), handler);
    }

    /**
     * Carries only the base section and ktv token; seat state comes back through the handler.
     */
    public void getSeatStatus(TypedResponseHandler handler) {
        GatewayProto.GetSeatStatusRequest.Builder builder = GatewayProto.GetSeatStatusRequest.newBuilder()
                .setBase(baseBuilder())
                .setKtvToken(getKtvToken());
        sendRequest(builder.build(), 33555203, handler);
    }

    public void updateSeat(int seat_id, int status, TypedResponseHandler handler) {
        // The status is set before the seat id; protobuf field order in the message doesn't depend
        // on the order of the setter calls.
        GatewayProto.UpdateSeatRequest.Builder builder = GatewayProto.UpdateSeatRequest.newBuilder()
                .setBase(baseBuilder())
                .setKtvToken(getKtvToken())
                .setStatus(status)
                .setSeatId(seat_id);
        sendRequest(builder.build(), 33555201, handler);
    }

    public void setSeatMode(int mode, TypedResponseHandler handler) {
        GatewayProto.SetSeatModeRequest.Builder builder = GatewayProto.SetSeatModeRequest.newBuilder()
                .setBase(baseBuilder())
                .setKtvToken(getKtvToken())
                .setMode(mode);
        // The mode integer is sent unchecked; the server decides what values it accepts.
        sendRequest(builder.build(), 33555202, handler);
    }

    public void setSeatUser(int seat_id, long uid, TypedResponseHandler handler) {
        GatewayProto.SetSeatUserRequest.Builder builder = GatewayProto.SetSeatUserRequest.newBuilder()
                .setBase(baseBuilder())
                .setKtvToken(getKtvToken())
                .setSeatId(seat_id)
                .setUid(uid);
        // Assigns uid to seat_id in one request; neither value is checked here.
        sendRequest(builder.build(), 33555204, handler);
    }

    public void setSeatMicState(int seat_id, int state, TypedResponseHandler handler) {
        GatewayProto.SetSeatMicStateRequest.Builder builder = GatewayProto.SetSeatMicStateRequest.newBuilder()
                .setBase(baseBuilder())
                .setKtvToken(getKtvToken())
                .setSeatId(seat_id)
                .setState(state);
        // Mic state and seat audio (below) use adjacent method codes but separate request types.
        sendRequest(builder.build(), 33555205, handler);
    }

    public void setSeatAudio(int seat_id, int audio, TypedResponseHandler handler) {
        GatewayProto.SetSeatAudioRequest.Builder builder = GatewayProto.SetSeatAudioRequest.newBuilder()
                .setBase(baseBuilder())
                .setKtvToken(getKtvToken())
                .setSeatId(seat_id)
                .setAudio(audio);
        sendRequest(builder.build(), 33555206, handler);
    }

    public void broadcastEmoji(EmojiMessageBean emoji, TypedResponseHandler handler) {
        // A null emoji returns without sending.
        if (emoji == null) return;
        Map<String, Object> map = new HashMap<>();
        map.put("picIndex", emoji.getPicIndex());
        map.put("seatId", emoji.getSeatId());
        map.put("emojiId", emoji.getEmojiId());
        // Message type 6, with a JSON payload of picIndex, seatId and emojiId and the id slot
        // unused.
        sendCommonMessage(6, JsonUtils.toJson(map), 0, UserManager.getUserName(), handler);
    }

    public void setAutoPlay(boolean autoPlay, TypedResponseHandler<SeatAutoPlayRes> handler) {
        GatewayProto.SetSeatAutoPlayRequest.Builder builder = GatewayProto.SetSeatAutoPlayRequest.newBuilder()
                .setBase(baseBuilder())
                .setKtvToken(getKtvToken())
                .setAutoPlay(autoPlay ? 1 : 0);
        sendRequest(builder.build(), 33555207, handler);
    }

    public void playSeatSong(int seat_id, TypedResponseHandler<SeatPlaySongRes> handler) {
        GatewayProto.PlaySeatSongRequest.Builder builder = GatewayProto.PlaySeatSongRequest.newBuilder()
                .setBase(baseBuilder())
                .setKtvToken(getKtvToken())
                .setSeatId(seat_id);
        // Play and delete below take only a seat id, under consecutive method codes.
        sendRequest(builder.build(), 33555208, handler);
    }

    public void deleteSeatSong(int seat_id, TypedResponseHandler<SeatDelSongRes> handler) {
        GatewayProto.DeleteSeatSongRequest.Builder builder = GatewayProto.DeleteSeatSongRequest.newBuilder()
                .setBase(baseBuilder())
                .setKtvToken(getKtvToken())
                .setSeatId(seat_id);
        sendRequest(builder.build(), 33555209, handler);
    }

    public void addSeatSong(SeatSongItem item, TypedResponseHandler<SeatAddSongRes> r) {
        // A null item returns without sending.
        if (item == null) return;
        // Copies all seven seat-song fields into the proto entry; string fields must be non-null
        // for the builder.
        SeatProto.SeatSong song_item = SeatProto.SeatSong.newBuilder()
                .setSeatId(item.seatId)
                .setUserId(item.userId)
                .setUserName(item.userName)
                .setSingId(item.singId)
                .setSongId(item.songId)
                .setSongName(item.songName)
                .setSongDuration(item.songDuration)
                .build();
        GatewayProto.AddSeatSongRequest.Builder builder = GatewayProto.AddSeatSongRequest
                .newBuilder()
                .setBase(baseBuilder())
                .setKtvToken(getKtvToken())
                .setSongItem(song_item);
        sendRequest(builder.build(), 33555210, r);
    }

    public void getSeatSongList(TypedResponseHandler<SeatGetSongListRes> handler) {
        GatewayProto.GetSeatSongListRequest.Builder builder = GatewayProto.GetSeatSongListRequest.newBuilder()
                .setBase(baseBuilder())
                .setKtvToken(getKtvToken());
        // Returns the seat song list through the typed handler for SeatGetSongListRes.
        sendRequest(builder.build(), 33555211, handler);
    }

    public void updateSeatSong(int seatId, int songId, SeatSongUpdateOp op, TypedResponseHandler<SeatUpdateSongRes> handler) {
        // A null op returns without sending, since its wire value is needed.
        if (op == null) return;
        GatewayProto.UpdateSeatSongRequest.Builder builder = GatewayProto.UpdateSeatSongRequest.newBuilder()
                .setBase(baseBuilder())
                .setKtvToken(getKtvToken())
                .setSeatId(seatId)
                .setSongId(songId)
                .setOp(op.getValue());
        sendRequest(builder.build(), 33555212, handler);
    }

    @Override
    protected int getRoomType() {
        // Reports room type 0 to BaseRoomRequest for this requester.
        return 0;
    }

    public void broadcastNotice(String notice) {
        Map<String, Object> map = new HashMap<>();
        // A null notice is put into the map as is, so the JSON payload depends on how JsonUtils
        // handles null values.
        map.put("notice", notice);
        // Message type 9. The result only goes to the log; there is no caller handler, so callers
        // learn nothing of success or failure.
        sendCommonMessage(9, JsonUtils.toJson(map), 0, UserManager.getUserName(), new TypedResponseHandler() {
            @Override
            public void onResponse(SMGatewayResponse r) {
                Log.e("problem", "result" + r);
            }

            @Override
            public void onFailure(int retCode, String errorMsg) {
                Log.e("problem", "retCode: " + retCode + ", msg: " + errorMsg);
            }
        });
    }

    public void broadcastRoomName(String roomName) {
        // A fresh RoomBean with only name set, so the JSON carries every other RoomBean field at
        // its default.
        RoomBean bean = new RoomBean();
        bean.name = roomName;
        // Message type 10, with the same log-only handler as broadcastNotice.
        sendCommonMessage(10, JsonUtils.toJson(bean), 0, UserManager.getUserName(), new TypedResponseHandler() {
            @Override
            public void onResponse(SMGatewayResponse r) {
                Log.e("problem", "result" + r);
            }

            @Override
            public void onFailure(int retCode, String errorMsg) {
                Log.e("problem", "retCode: " + retCode + ", msg: " + errorMsg);
            }
        });
    }

    public void broadcastRoomLabel(RoomLabelBean bean) {
        // Message type 11. The label bean is serialized whole, and the result is only logged.
        sendCommonMessage(11, JsonUtils.toJson(bean), 0, UserManager.getUserName(), new TypedResponseHandler() {
            @Override
            public void onResponse(SMGatewayResponse r) {
                Log.e("problem", "result" + r);
            }

            @Override
            public void onFailure(int retCode, String errorMsg) {
                Log.e("problem", "retCode: " + retCode + ", msg: " + errorMsg);
            }
        });
    }

    public void getSingerStreamInfo(long streamId, com.lorrenia.quasato.online.smgateway.handler.TypedResponseHandler handler) {
        // Sends only the base section and stream id, with no ktv token, unlike the other room
        // requests.
        sendRequest(GatewayProto.GetSingerStreamInfoRequest.newBuilder()
                .setBase(baseBuilder())
                .setStreamId(streamId)
                .build(),
                33554708,
                new TypedResponseHandler<GetSingerStreamInfoRes>() {
                    @Override
                    public void onResponse(GetSingerStreamInfoRes r) {
                        handler.onResponse(r);
                    }

                    @Override
                    public void onFailure(int retCode, String errorMsg) {
                        handler.onFailure(retCode, errorMsg);
                    }
                });
    }

    /**
     * 创建转运礼物
     */
    public void createTurntable(CreateTurntableRequest request, com.lorrenia.quasato.online.smgateway.handler.TypedResponseHandler handler) {
        // The request argument must be non-null, since its countLimit, gold and isWithMe fields
        // are read while the builder chain runs.
        sendRequest(GatewayProto.TurntableCreateRequest.newBuilder()
                .setBase(baseBuilder())
                .setKtvToken(getKtvToken())
                .setCountLimit(request.countLimit)
                .setGold(request.gold)
                .setWithMe(request.isWithMe)
                .build(), 33555213, handler);
    }

    /**
     * 更新转运啦名称
     */
    public void updateTurntableName(String turntableName, com.lorrenia.quasato.online.smgateway.handler.TypedResponseHandler handler) {
        // The name is set without a null check, unlike the turntable id in sendTurntableRequest.
        sendRequest(GatewayProto.UpdateTurntableNameRequest.newBuilder()
                .setBase(baseBuilder())
                .setKtvToken(getKtvToken())
                .setName(turntableName)
                .build(), 33555214, handler);
    }

    /**
     * 设置转运啦标题
     */
    public void setTurntableTitle(String name, com.lorrenia.quasato.online.smgateway.handler.TypedResponseHandler handler) {
        // The title is passed straight to the builder, so a null name is not turned into an empty
        // string.
        sendRequest(GatewayProto.SetTurntableTitleRequest.newBuilder()
                .setBase(baseBuilder())
                .setKtvToken(getKtvToken())
                .setTitle(name)
                .build(), 33555215, handler);
    }

    public void setTurntableBg(String bg, com.lorrenia.quasato.online.smgateway.handler.TypedResponseHandler handler) {
        // The background value is set as given; this and the tag setter below use the next two
        // method codes after the title.
        sendRequest(GatewayProto.SetTurntableBgRequest.newBuilder()
                .setBase(baseBuilder())
                .setKtvToken(getKtvToken())
                .setBg(bg)
                .build(), 33555216, handler);
    }

    /**
     * 设置转运啦标签
     */
    public void setTurntableTag(String tag, com.lorrenia.quasato.online.smgateway.handler.TypedResponseHandler handler) {
        // The tag is set as given with no null handling, like the name, title and background
        // setters above.
        sendRequest(GatewayProto.SetTurntableTagRequest.newBuilder()
                .setBase(baseBuilder())
                .setKtvToken(getKtvToken())
                .setTag(tag)
                .build(), 33555217, handler);
    }
}
