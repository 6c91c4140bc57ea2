package com.lorrenia.quasato.online.smgateway.bean;

import com.lorrenia.framework.smgateway.proto.QueueProto;
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager;
import com.lorrenia.quasato.user.UserManager;

/**
 * A song in a party room's queue: who sings it, how (sing_way 1 is a chorus) and, once it is sung,
 * its singing id.
 */
public class QueueItem {
    public long uid;
    public long song_id;
    public String song_name;
    public int duration;
    public long singing_id;
    public int sing_way;
    public int sing_part;
    public long chorus_uid;
    public UserInfo userInfo;
    public QueueExtra queueExtra = new QueueExtra();

    public void parseProto(QueueProto.QueueItemInfo proto) {
        uid = proto.getUid();
        song_id = proto.getSongId();
        song_name = proto.getSongName();
        duration = proto.getDuration();
        singing_id = proto.getSingingId();
        sing_way = proto.getSingWay();
        sing_part = proto.getSingPart();
        chorus_uid = proto.getChorusUid();
        userInfo = proto.hasUserInfo() ? new UserInfo().parseProto(proto.getUserInfo()) : null;
    }

    /**
     * The singer as the room knows it: the queue's own copy, else the room's member list.
     */
    public UserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = SmGatewayManager.getInstance().getUser(uid);
        }
        return userInfo;
    }

    public boolean isChorus() {
        return sing_way == 1;
    }

    /** True when the signed-in user queued this song. */
    public boolean isMeInQueueItem() {
        return isMe(uid);
    }

    /** True when the signed-in user sings this song's chorus part. */
    public boolean isMeInChorus() {
        return isChorus() && isMe(chorus_uid);
    }

    protected static boolean isMe(long uid) {
        return String.valueOf(uid).equals(UserManager.INSTANCE.getCurrentUserId());
    }

    @Override
    public String toString() {
        return "QueueItem{uid=" + uid + ", song_id=" + song_id + ", song_name='" + song_name + "', duration=" + duration
                + ", singing_id=" + singing_id + ", sing_way=" + sing_way + '}';
    }
}
