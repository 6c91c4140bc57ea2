package com.lorrenia.quasato.trend.bean;

import com.lorrenia.quasato.general.bean.tweet.TweetBean;
import com.lorrenia.quasato.user.model.UserModel;
import java.util.List;

/** A user near the current user, with the recordings they shared. */
public class TrendNearByUserViewModel {
    public int index;
    public String tweetId;
    public TweetBean tweetBean;
    public UserModel user;
    public List<TrendNearbyMusicViewModel> records;
    public boolean isShow;
}
