/*
 * Builds room requests as protobuf messages and sends them over the gateway, with the room type
 * supplied by each subclass through getRoomType. Each public request method builds its message on
 * a header from baseBuilder, logs a map of its parameters through logRequest, and passes the
 * message, a command id and the caller's handler to sendRequest. The ktvToken field is the shared
 * state: joinRoom stores the token from a successful join, and leaveRoom clears it on success.
 * Every request except joinRoom and incrSync puts the token in its message, so requests sent
 * before a join or after a leave carry an empty token.
 */
package com.lorrenia.quasato.online.smgateway.request;

import android.text.TextUtils;

import com.google.protobuf.GeneratedMessageLite;
import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.smgateway.GatewayClient;
import com.lorrenia.framework.smgateway.proto.ChatProto;
import com.lorrenia.framework.smgateway.proto.GatewayProto;
import com.lorrenia.framework.smgateway.proto.SmGatewayCommonProto;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ScreenUtils2;
import com.lorrenia.log.AppLogger;
import com.lorrenia.live.module.effect.EffectManager;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.smgateway.bean.response.CommonRes;
import com.lorrenia.quasato.online.smgateway.bean.response.JoinRoomRes;
import com.lorrenia.quasato.online.smgateway.bean.response.LeaveRoomRes;
import com.lorrenia.quasato.online.smgateway.server.GatewayServer;
import com.lorrenia.quasato.online.smgateway.handler.TypedResponseHandler;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.EffectModel;
import com.lorrenia.quasato.user.model.UserModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseRoomRequest {
    /**
     * Holds the room token from a successful join until a successful leave; it starts empty, and
     * setKtvToken can replace it with any value, including null.
     */
    private String ktvToken = "";

    protected BaseRoomRequest() {
    }

    /**
     * Room type value written into every request header; baseBuilder calls it again for each
     * request.
     */
    protected abstract int getRoomType();

    /**
     * Turns null into an empty string because protobuf string setters reject null; a null
     * nickname, for example, is sent as empty.
     */
    protected String safeString(String str) {
        return str == null ? "" : str;
    }

    protected GatewayProto.ProtoRequestHeader baseBuilder() {
        return GatewayProto.ProtoRequestHeader.newBuilder().setRoomTypeValue(getRoomType()).build();
    }

    /**
     * Serializes the message and sends it with the given command id, logging the full message text
     * only in debug mode. Without a gateway client the handler gets code -1 instead, and if the
     * handler is also null the request is dropped without any callback.
     */
    protected void sendRequest(GeneratedMessageLite generatedMessageLite, int command, TypedResponseHandler typedResponseHandler) {
        if (AppConfig.INSTANCE.isDebugMode()) {
            Logger2.debug("SMGateway", "request param: " + generatedMessageLite.toString());
        }
        GatewayClient client = GatewayServer.INSTANCE.getClient();
        if (client != null) {
            client.send(generatedMessageLite.toByteArray(), command, typedResponseHandler);
        } else if (typedResponseHandler != null) {
            typedResponseHandler.onFailure(-1, "gateway is null");
        }
    }

    /**
     * Writes one debug line of key=value pairs in hash map order, only when logging is enabled and
     * the map has entries. Entries with null values are skipped, so joinRoom with a null password
     * and nickname logs just roomType and roomId.
     */
    protected void logRequest(String api, Map map) {
        if (AppLogger.isEnabled() && map != null && map.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (Object keyObject : map.keySet()) {
                String key = String.valueOf(keyObject);
                if (map.get(key) != null) {
                    String value = map.get(key).toString();
                    // The separator goes before every written pair except the first, so skipped
                    // nulls leave no stray commas.
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(key);
                    sb.append("=");
                    sb.append(value);
                }
            }
            AppLogger.debug("SMGateway", String.format("request api: [%s] params: {%s}", api, sb.toString()));
        }
    }

    /**
     * Joins the room with the given id, sending the password and nickname along with the screen
     * resolution, the app name and the platform string. The caller's handler is wrapped so that a
     * successful join stores the returned token first, while a failure is forwarded unchanged and
     * keeps any older token.
     */
    public void joinRoom(long roomId, String password, String nickName, final TypedResponseHandler typedResponseHandler) {
        Logger2.debug("SMGateway", "joinRoom");
        GatewayProto.JoinRoomRequest request = GatewayProto.JoinRoomRequest.newBuilder().setBase(baseBuilder()).setRoomId(roomId).setPassword(safeString(password)).setNickName(safeString(nickName)).setScreenInfo(ScreenUtils2.getScreenResolution()).setAppName(AppConfig.INSTANCE.getAppName()).setPlatform("android").build();
        TypedResponseHandler joinHandler = new TypedResponseHandler<JoinRoomRes>() {
            @Override
            public void onResponse(JoinRoomRes joinRoomRes) {
                // The token is stored before the reply is forwarded, so requests the caller makes
                // inside its own onResponse already carry it.
                BaseRoomRequest.this.ktvToken = joinRoomRes.token;
                typedResponseHandler.onResponse(joinRoomRes);
            }

            @Override
            public void onFailure(int code, String message) {
                typedResponseHandler.onFailure(code, message);
            }
        };
        // The log map is built from the raw arguments, not the safeString values. An empty or null
        // password is logged as given, which means null is skipped by logRequest; any other
        // password is masked.
        HashMap hashMap = new HashMap();
        hashMap.put("roomType", request.getBase().getRoomType());
        hashMap.put("roomId", Long.valueOf(roomId));
        // the room password is masked in the request log
        hashMap.put("password", TextUtils.isEmpty(password) ? password : "***");
        hashMap.put("nickName", nickName);
        logRequest("joinRoom", hashMap);
        // Each request kind uses a fixed command id; sendChat and sendCommonMessage share one
        // because both send a RoomMessageRequest.
        sendRequest(request, 33554689, joinHandler);
    }

    /**
     * Leaves the room with the current token. Only a successful reply clears the token, so after a
     * failure later requests still carry the old one.
     */
    public void leaveRoom(final TypedResponseHandler typedResponseHandler) {
        Logger2.debug("SMGateway", "leaveRoom");
        GatewayProto.LeaveRoomRequest request = GatewayProto.LeaveRoomRequest.newBuilder().setBase(baseBuilder()).setKtvToken(getKtvToken()).build();
        TypedResponseHandler leaveHandler = new TypedResponseHandler<LeaveRoomRes>() {
            @Override
            public void onResponse(LeaveRoomRes leaveRoomRes) {
                BaseRoomRequest.this.ktvToken = "";
                typedResponseHandler.onResponse(leaveRoomRes);
            }

            @Override
            public void onFailure(int code, String message) {
                typedResponseHandler.onFailure(code, message);
            }
        };
        HashMap hashMap = new HashMap();
        hashMap.put("roomType", request.getBase().getRoomType());
        hashMap.put("ktvToken", getKtvToken());
        logRequest("leaveRoom", hashMap);
        sendRequest(request, 33554690, leaveHandler);
    }

    /**
     * Sends a chat message to toUid with the mentioned users. When the user's bubble effect has a
     * privilege id and noble display is on, the message also gets a NobleInfo with that id at
     * level 0.
     */
    public void sendChat(long toUid, String content, List<UserInfo> list, TypedResponseHandler typedResponseHandler) {
        Logger2.debug("SMGateway", "sendChat");
        UserModel user = UserManager.INSTANCE.getCurrentUser();
        if (user == null) {
            if (typedResponseHandler != null) {
                typedResponseHandler.onFailure(-1, "user is null");
                return;
            }
            // With no handler, a missing current user ends the call without any callback.
            return;
        }
        ArrayList arrayList = new ArrayList();
        // Each mention becomes a MentionedUser with its uid and nickname; a null or empty list
        // adds none.
        if (list != null && list.size() > 0) {
            for (UserInfo userInfo : list) {
                arrayList.add(SmGatewayCommonProto.MentionedUser.newBuilder().setUid(userInfo.uid).setNickName(userInfo.nickName).build());
            }
        }
        ChatProto.ChatMessage chatMessage = null;
        EffectModel userBubble = EffectManager.getInstance().getUserBubble();
        if (userBubble != null && !TextUtils.isEmpty(userBubble.privilegeId)) {
            if (user.isNobleVisiable) {
                // The privilege id must be a decimal int: "12" becomes 12, while non-numeric text
                // makes parseInt throw out of sendChat before anything is sent.
                int parseInt = Integer.parseInt(userBubble.privilegeId);
                ChatProto.NobleInfo nobleInfo = ChatProto.NobleInfo.newBuilder().setLevel(0).setPrivilegeId(parseInt).build();
                chatMessage = ChatProto.ChatMessage.newBuilder().setContent(safeString(content)).setNobleInfo(nobleInfo).addAllMentionedUsers(arrayList).build();
            } else {
                chatMessage = ChatProto.ChatMessage.newBuilder().setContent(safeString(content)).addAllMentionedUsers(arrayList).build();
            }
        }
        // Covers a missing bubble and an empty privilege id, giving the plain message with content
        // and mentions but no noble info.
        if (chatMessage == null) {
            chatMessage = ChatProto.ChatMessage.newBuilder().setContent(safeString(content)).addAllMentionedUsers(arrayList).build();
        }
        // The chat payload travels as bytes inside a generic Message tagged CHAT, the same
        // envelope sendCommonMessage fills with a COMMOMNOTIFY payload.
        ChatProto.Message message = ChatProto.Message.newBuilder().setType(ChatProto.MessageType.CHAT).setData(chatMessage.toByteString()).build();
        GatewayProto.RoomMessageRequest request = GatewayProto.RoomMessageRequest.newBuilder().setBase(baseBuilder()).setKtvToken(getKtvToken()).setMessage(message).setFromNickName(safeString(user.stageName)).setToUid(toUid).build();
        HashMap hashMap = new HashMap();
        hashMap.put("roomType", request.getBase().getRoomType());
        hashMap.put("roomToken", getKtvToken());
        hashMap.put("content", content);
        hashMap.put("msgType", message.getType());
        hashMap.put("fromNickName", user.stageName);
        hashMap.put("toUid", Long.valueOf(toUid));
        // The raw UserInfo list is logged through its toString, not the built mentions.
        hashMap.put("mentionedUidList", list);
        logRequest("sendChat", hashMap);
        sendRequest(request, 33554697, typedResponseHandler);
    }

    /**
     * Requests an incremental sync from the given version. Unlike the other requests, the command
     * id comes from the caller, and the token is logged but not put in the message.
     */
    public void incrSync(String source, int command, long uuid, long version, TypedResponseHandler typedResponseHandler) {
        Logger2.debug("SMGateway", "incrSyncRequest");
        GatewayProto.IncrSyncRequest request = GatewayProto.IncrSyncRequest.newBuilder().setBase(baseBuilder()).setSource(safeString(source)).setUuid(uuid).setVersion(version).build();
        HashMap hashMap = new HashMap();
        hashMap.put("roomType", request.getBase().getRoomType());
        hashMap.put("ktvToken", getKtvToken());
        hashMap.put("source", source);
        hashMap.put("uuid", Long.valueOf(uuid));
        hashMap.put("version", Long.valueOf(version));
        logRequest("incrSyncRequest", hashMap);
        sendRequest(request, command, typedResponseHandler);
    }

    /**
     * Asks the gateway to remove kickUid from the room under the current token; the outcome
     * reaches the caller only through the handler.
     */
    public void kickRoomUser(long kickUid, TypedResponseHandler typedResponseHandler) {
        Logger2.debug("SMGateway", "kickRoomUser");
        GatewayProto.KickRoomUserRequest request = GatewayProto.KickRoomUserRequest.newBuilder().setBase(baseBuilder()).setKtvToken(getKtvToken()).setKickUid(kickUid).build();
        HashMap hashMap = new HashMap();
        hashMap.put("roomType", request.getBase().getRoomType());
        hashMap.put("ktvToken", getKtvToken());
        hashMap.put("kickUid", Long.valueOf(kickUid));
        logRequest("kickRoomUser", hashMap);
        sendRequest(request, 33554702, typedResponseHandler);
    }

    /**
     * Sends a CommonNotify of the given type and content to uid, using the same request type and
     * command id as sendChat. No current user is needed, because the caller supplies the sender
     * nickname.
     */
    public void sendCommonMessage(int type, String content, long uid, String fromNickName, TypedResponseHandler typedResponseHandler) {
        Logger2.debug("SMGateway", "sendCommonMessage");
        ChatProto.CommonNotify notify = ChatProto.CommonNotify.newBuilder().setType(type).setContent(safeString(content)).build();
        ChatProto.Message message = ChatProto.Message.newBuilder().setType(ChatProto.MessageType.COMMOMNOTIFY).setData(notify.toByteString()).build();
        GatewayProto.RoomMessageRequest request = GatewayProto.RoomMessageRequest.newBuilder().setBase(baseBuilder()).setKtvToken(getKtvToken()).setToUid(uid).setMessage(message).setFromNickName(safeString(fromNickName)).build();
        HashMap hashMap = new HashMap();
        hashMap.put("roomType", request.getBase().getRoomType());
        // Logs the raw field, so a null token is left out of the log line, while the message
        // itself uses getKtvToken.
        hashMap.put("ktvToken", this.ktvToken);
        hashMap.put("type", Integer.valueOf(type));
        hashMap.put("content", content);
        hashMap.put("uid", Long.valueOf(uid));
        hashMap.put("fromNickName", fromNickName);
        logRequest("sendCommonMessage", hashMap);
        sendRequest(request, 33554697, typedResponseHandler);
    }

    public void getRoomUsers(TypedResponseHandler typedResponseHandler) {
        GatewayProto.GetRoomUsersRequest request = GatewayProto.GetRoomUsersRequest.newBuilder().setBase(baseBuilder()).setKtvToken(getKtvToken()).build();
        HashMap hashMap = new HashMap();
        hashMap.put("roomType", request.getBase().getRoomType());
        hashMap.put("ktvToken", this.ktvToken);
        logRequest("getRoomUsers", hashMap);
        sendRequest(request, 33554705, typedResponseHandler);
    }

    /**
     * Calls a named server method with string params. The log map merges the params into the same
     * map, so a param named api, roomType or ktvToken replaces that entry in the log line only;
     * the request keeps its own fields.
     */
    protected void sendCommonMethod(String api, Map<String, String> map, TypedResponseHandler typedResponseHandler) {
        GatewayProto.CommonMethodRequest request = GatewayProto.CommonMethodRequest.newBuilder().setBase(baseBuilder()).setKtvToken(getKtvToken()).setApi(api).putAllParams(map).build();
        HashMap hashMap = new HashMap();
        hashMap.put("roomType", request.getBase().getRoomType());
        hashMap.put("ktvToken", this.ktvToken);
        hashMap.put("api", api);
        hashMap.putAll(map);
        logRequest("commonMethodRequest", hashMap);
        sendRequest(request, 33554709, typedResponseHandler);
    }

    public void getServerTime(TypedResponseHandler typedResponseHandler) {
        GatewayProto.GetServerTimeRequest request = GatewayProto.GetServerTimeRequest.newBuilder().setBase(baseBuilder()).setKtvToken(getKtvToken()).build();
        HashMap hashMap = new HashMap();
        hashMap.put("roomType", request.getBase().getRoomType());
        hashMap.put("ktvToken", this.ktvToken);
        logRequest("getServerTime", hashMap);
        sendRequest(request, 33554711, typedResponseHandler);
    }

    /**
     * Sends error details as one JSON string under report_data through the error_report method. A
     * null or empty map sends nothing, and the reply and any failure are ignored.
     */
    public void reportError(Map<String, Object> map) {
        if (map != null && !map.isEmpty()) {
            HashMap hashMap = new HashMap();
            // Each map entry becomes a JSON field, so {code=5} becomes {"code":5}.
            JSONObject jSONObject = new JSONObject(map);
            hashMap.put("report_data", jSONObject.toString());
            sendCommonMethod("error_report", hashMap, new TypedResponseHandler<CommonRes>() {
                @Override
                public void onResponse(CommonRes commonRes) {
                }

                @Override
                public void onFailure(int code, String message) {
                }
            });
        }
    }

    /**
     * Never returns null, so after setKtvToken(null) requests still carry an empty token.
     */
    protected String getKtvToken() {
        String str = this.ktvToken;
        return str == null ? "" : str;
    }

    /**
     * Replaces the token stored by joinRoom; the next request picks up the new value.
     */
    public void setKtvToken(String str) {
        this.ktvToken = str;
    }
}
