/*
 * Builds the QoS statistics bucket for a multi-chat voice session in a room. The constructor
 * stores the room and SDK details and then calls onCreate. createReporter turns them into a query
 * string of user, session, room, SDK and device fields, which LiveStatisticsReporter.newBucket
 * pairs with a fixed QoS endpoint.
 */
package com.lorrenia.ktvlib.stream;

import android.text.TextUtils;

import com.lorrenia.common.utils.stats.LiveStatisticsReporter;
import com.lorrenia.common.utils.stats.QueryBuilder;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.user.UserPreferences;
import com.lorrenia.voicechat.BaseVoiceChatListener;
import com.lorrenia.voicechat.VoiceChatCallback;

public class MultiChatQosTask extends BaseVoiceChatListener {

    RoomBean room;

    String sdkType;

    String sdkVersion;

    public MultiChatQosTask(RoomBean room, String sdkType, String sdkVersion, VoiceChatCallback callback) {
        super(callback);
        this.room = room;
        this.sdkType = sdkType;
        this.sdkVersion = sdkVersion;
        // onCreate runs after the fields are assigned, so if the base class calls createReporter
        // from it, room and SDK values are already set.
        onCreate();
    }

    @Override
    protected LiveStatisticsReporter.ReportBucket createReporter() {
        String userId = UserPreferences.instance.getCurrentUserId();
        QueryBuilder builder = new QueryBuilder();
        builder.appendUser(userId, UserPreferences.instance.getCountryCode());
        // The session id is the user id plus current epoch millis, so user 42 at millis 5000 gives
        // "42_5000". Each createReporter call yields a new id.
        builder.append("session_id", userId + "_" + System.currentTimeMillis());
        builder.append("room_id", room.id);
        builder.append("room_level", room.level);
        builder.append("audio_codec", room.audioCodec);
        builder.append("host_audio_codec", room.hostAudioCodec);
        builder.append("is_official_room", room.isOfficialRoom);
        builder.append("chat_stream_type", room.chatStreamType);
        // Null or empty SDK type and version are reported as "unknown" rather than left blank.
        builder.append("sdk_type", TextUtils.isEmpty(sdkType) ? "unknown" : sdkType);
        builder.append("sdk_version", TextUtils.isEmpty(sdkVersion) ? "unknown" : sdkVersion);
        builder.appendDeviceInfo();
        return LiveStatisticsReporter.newBucket("https://streaming-media-qos.example/qos/ktv/multi_chat",
                builder.toString());
    }
}
