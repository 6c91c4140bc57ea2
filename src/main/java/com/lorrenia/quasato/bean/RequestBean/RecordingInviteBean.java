package com.lorrenia.quasato.bean.RequestBean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Invites friends to a recording: all of them (inviteAll 1), the chosen ones, and/or the group. */
public class RecordingInviteBean {

    @SerializedName("recording_id")
    public String recordingId;

    @SerializedName("invite_all")
    public int inviteAll;

    @SerializedName("user_ids")
    public List<String> userIds;

    @SerializedName("invite_group")
    public boolean inviteGroup;

    public RecordingInviteBean(String recordingId, int inviteAll, List<String> userIds, boolean inviteGroup) {
        this.recordingId = recordingId;
        this.inviteAll = inviteAll;
        this.userIds = userIds;
        this.inviteGroup = inviteGroup;
    }
}
