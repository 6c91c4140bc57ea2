package com.lorrenia.livelib.bean;

import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.smgateway.bean.response.GetPkStatusRes;

/**
 * A PK notice of the live room's gateway: its type (the PK step), the PK's id and kind, the inviting
 * and invited hosts with their lives and stars, the step's times (seconds), the score's change, the
 * winner, and the top givers of each side ({@link TopRank}, as JSON).
 */
public class PkNotifyBean {
    public int type;
    public String pkId;
    public int pkType;
    public String pkStreamType;
    public int streamSwitch;
    public long inviteUserId;
    public long beinviteUserId;
    public long inviteLiveId;
    public long beinviteLiveId;
    public UserInfo inviteUserInfo;
    public UserInfo beinviteUserInfo;
    public long inviteuUserStars;
    public long beinviteUserStars;
    public long addGiftStar;
    public long giftReceiverUid;
    public long winUid;
    public boolean isTie;
    public long startTime;
    public long punishTime;
    public long stopTime;
    public String topRankData;
    public String divisionData;
    public int errorCode;

    /** The top giver of one side of a PK. */
    public static class TopRank {
        public long liveId;
    }

    public long getInviteLiveId() {
        return inviteLiveId;
    }

    public String getDivisionData() {
        return divisionData;
    }

    /** This notice filled from the gateway's PK status answer. */
    public PkNotifyBean transformerPkStatus(GetPkStatusRes status) {
        pkId = status.pk_id;
        pkType = status.pk_type;
        streamSwitch = status.streamSwitch;
        inviteLiveId = status.invite_live_id;
        beinviteLiveId = status.beinvite_live_id;
        inviteUserInfo = status.invite_user_info;
        beinviteUserInfo = status.beinvite_user_info;
        inviteUserId = inviteUserInfo != null ? inviteUserInfo.uid : 0;
        beinviteUserId = beinviteUserInfo != null ? beinviteUserInfo.uid : 0;
        inviteuUserStars = status.invite_starlight;
        beinviteUserStars = status.beinvite_starlight;
        startTime = status.start_time;
        punishTime = status.punish_time;
        stopTime = status.stop_time;
        winUid = status.win_uid;
        isTie = status.isTie;
        topRankData = status.rank_data;
        divisionData = status.divisionData;
        return this;
    }
}
