/*
 * A plain holder for one recording of the nearby feed: the recording with its song, its singer and
 * the users who shared it or were invited, contest, star and usher data, and its rank details. It
 * has no logic; every field is public and keeps its Java default until set.
 */
package com.lorrenia.quasato.trend.bean;

import com.lorrenia.quasato.general.bean.ContestBean;
import com.lorrenia.quasato.general.bean.RecordingBean;
import com.lorrenia.quasato.general.bean.RecordingRankTagBean;
import com.lorrenia.quasato.general.bean.Recordings;
import com.lorrenia.quasato.general.bean.SongBean;
import com.lorrenia.quasato.user.model.UserModel;
import com.lorrenia.quasato.user.model.UsherUserBean;

import java.util.List;

/** A recording of the nearby feed with the people and the ranking it is shown with. */
public class TrendNearByRecordingViewModel {
    public RecordingBean recording;
    public UserModel user;
    public SongBean song;
    public UserModel sharedByUserModel;
    public UserModel invitedUserModel;
    public ContestBean contest;
    public Recordings.StarBean starModel;
    public UsherUserBean usherModel;
    /**
     * An int, so an unset rank reads as 0.
     */
    public int singSongRank;
    public List<String> rankTags;
    public RecordingRankTagBean rankTagInfo;
    public boolean isClicked;
    public String containerType;
}
