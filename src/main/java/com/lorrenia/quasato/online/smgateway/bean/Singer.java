package com.lorrenia.quasato.online.smgateway.bean;

import com.lorrenia.framework.smgateway.proto.QueueProto;
import com.lorrenia.quasato.user.UserManager;

/**
 * The queue's song that is being sung now, with its singer's state and stream.
 */
public class Singer extends QueueItem {
    public int status;
    public long stream_id;
    public int stream_type;
    public long start_time;

    public void parseProto(QueueProto.SingerInfo proto) {
        parseProto(proto.getItem());
        status = proto.getStatus();
        stream_id = proto.getStreamId();
        stream_type = proto.getStreamType();
        start_time = proto.getStartTime();
    }

    /**
     * True when the signed-in user sings this song, lead or chorus.
     */
    public boolean isMeInSinger() {
        String me = UserManager.INSTANCE.getCurrentUserId();
        return me != null && (me.equals(String.valueOf(uid)) || (isChorus() && me.equals(String.valueOf(chorus_uid))));
    }
}
