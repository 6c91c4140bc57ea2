package com.lorrenia.quasato.online.smgateway.bean;

import com.lorrenia.framework.smgateway.proto.QueueProto;
import com.lorrenia.quasato.user.UserManager;

/**
 * The queue's song that is being sung now, with its singer's state and stream.
 */
public class Singer extends QueueItem {
    /** The singer's states (status), as the singer reports them. */
    public static final class SingCommand {
        public static final int INIT = 0;
        public static final int SINGING = 1;
        public static final int GIVEUP = 2;
        public static final int FINISH = 3;

        private SingCommand() {
        }
    }

    public int status;
    public long stream_id;
    public int stream_type;
    public long start_time;
    /** The singer's name, as the room's members know it. */
    public String userName;
    /** The gift challenge that goes with this song, when the room started one. */
    public GiftChallengeItem giftChallengeItem;
    /** Whether the signed-in user follows the singer, as the room's page last learnt it. */
    public boolean is_follow;
    /** The song's position (ms) that the room's lyric last showed. */
    public long current_time;

    public void parseProto(QueueProto.SingerInfo proto) {
        parseProto(proto.getItem());
        status = proto.getStatus();
        stream_id = proto.getStreamId();
        stream_type = proto.getStreamType();
        start_time = proto.getStartTime();
        UserInfo singerInfo = getUserInfo();
        userName = singerInfo != null ? singerInfo.nickName : null;
    }

    /**
     * True when the signed-in user sings this song, lead or chorus.
     */
    public boolean isMeInSinger() {
        String me = UserManager.INSTANCE.getCurrentUserId();
        return me != null && (me.equals(String.valueOf(uid)) || (isChorus() && me.equals(String.valueOf(chorus_uid))));
    }

    public boolean isSinging() {
        return status == SingCommand.SINGING;
    }

    public static boolean isSingerInit(Singer singer) {
        return singer != null && singer.status == SingCommand.INIT;
    }

    public static boolean isSingerSinging(Singer singer) {
        return singer != null && singer.status == SingCommand.SINGING;
    }

    /** About to sing or singing. */
    public static boolean isSingerActive(Singer singer) {
        return isSingerInit(singer) || isSingerSinging(singer);
    }

    /** True when the signed-in user sings the lead part. */
    public boolean isMeStartSinger() {
        return isMe(uid);
    }

    /** True when the signed-in user sings the chorus part with the lead. */
    public boolean isMeChorusSecondary() {
        return isChorus() && isMe(chorus_uid);
    }

    /** True when the signed-in user asked to join this song's chorus. */
    public boolean isMeInCurrentChorusMap() {
        for (Long uid : queueExtra.chorus_applys_map.keySet()) {
            if (isMe(uid)) {
                return true;
            }
        }
        return false;
    }

    /** True when the signed-in user's request to join the chorus is ready. */
    public boolean isMeReadyChorus() {
        for (java.util.Map.Entry<Long, QueueExtra.ChorusApply> apply : queueExtra.chorus_applys_map.entrySet()) {
            if (isMe(apply.getKey())) {
                return apply.getValue().isReady();
            }
        }
        return false;
    }
}
