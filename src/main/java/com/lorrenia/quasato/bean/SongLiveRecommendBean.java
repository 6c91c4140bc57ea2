package com.lorrenia.quasato.bean;

import java.util.List;

/**
 * The live room recommended after a recording (the data of SongLiveRecommendResponse). In no file:
 * written from its caller, recommend/SMLiveRecommendView, with the fields that it reads.
 */
public class SongLiveRecommendBean {
    public String liveId;
    public String recommend;
    public String liveName;
    public int onlineCount;
    public List<User> users;
    public String liveTag;
    public String liveCover;
    public String anchorLevelIcon;
    public String deeplink;

    /** A user in the room, of whom the view shows the avatar. */
    public static class User {
        public String avator;
    }
}
