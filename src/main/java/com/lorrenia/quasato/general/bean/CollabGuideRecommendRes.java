package com.lorrenia.quasato.general.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The collab guide's recommendation: how many collabs wait for a singer to join, and the avatars
 * of some who joined.
 */
public class CollabGuideRecommendRes {

    @SerializedName("wait_join_num")
    public long waitJoinNum;

    @SerializedName("join_avatars")
    public List<String> joinAvatars;

    /** Nothing to recommend. */
    public boolean isEmpty() {
        return waitJoinNum <= 0 && (joinAvatars == null || joinAvatars.isEmpty());
    }
}
