package com.lorrenia.quasato.trend.bean;

import com.lorrenia.quasato.user.model.UserModel;
import com.lorrenia.quasato.general.bean.RecordingBean;
import com.lorrenia.quasato.general.bean.Recordings;
import java.util.List;

/** A user near the current user, with the recordings they shared. */
public class TrendNearByUserViewModel {
    public String tweetId;
    public UserModel user;
    public RecordingBean music;
    public List<Recordings> records;
    public boolean isShow;
}
