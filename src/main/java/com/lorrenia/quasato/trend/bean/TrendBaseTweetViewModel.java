package com.lorrenia.quasato.trend.bean;

import android.content.Context;
import android.text.Layout;
import com.lorrenia.quasato.general.bean.tweet.TweetBean;
import com.lorrenia.quasato.general.bean.tweet.FromBean;
import com.lorrenia.quasato.trend.page.TrendLifecycleProvider;
import com.lorrenia.quasato.trend.page.TrendPageOptions;
import com.lorrenia.quasato.user.model.UserModel;
import java.util.Collections;
import java.util.List;

/** A tweet as the feed shows it: the tweet and what the feed derived from it. */
public class TrendBaseTweetViewModel {
    public int index;
    public TweetBean tweetBean;
    public String tweetId;
    public String userId;
    public UserModel user;
    public String tweetType;
    public String recommendSource;
    public String recommendReason;
    public Boolean isTop;
    public Boolean isLiked;
    public Integer likeNum;
    public Integer commentNum;
    public Boolean isPublic;
    public Boolean isCommentOpen;
    public TrendBaseTweetViewModel repost;
    public Location location;
    public FromBean fromFamily;
    public List<CommentsModel.CommentModel> commentList;
    public CommentsModel comments;
    public Layout textLayout;
    public TweetSymbol tweetSymbol;
    /** The photos of a recording's music video (recording tweets). */
    public TrendTweetMusicViewModel.MvPhotos mvPhotos;
    public String tweetExtra;
    public String createTimeString;
    public boolean isShow;
    public Context context;
    /** The server's grade of the tweet, logged with actions on it. */
    public String grade;
    public int shareNum;
    public int repostNum;
    /** The container (feed, topic) that the tweet is shown in. */
    public String containerId;
    public String containerType;
    /** Added by this client (the user's own new post) before the server's feed lists it. */
    public boolean isLocalAddedItem;

    /** Where a tweet was posted: the city and how far it is from the user. */
    public static class Location {
        public String city;
        public String distance;

        public String getCity() {
            return city;
        }
    }

    public String getId() {
        return tweetId;
    }

    public int getShareNum() {
        return shareNum;
    }

    public int getRepostNum() {
        return repostNum;
    }

    public String getCreateTimeString() {
        return createTimeString;
    }

    /** The tweet that this one reposts, or this one. */
    public TrendBaseTweetViewModel getRealTweet() {
        return repost != null ? repost : this;
    }

    /** The row of [tweet] as the feed maps a page's posts (by its kind), or null for a kind the feed does not show. */
    public static TrendBaseTweetViewModel mapToTweetViewModel(TweetBean tweet) {
        TrendResponseItemModel item = new TrendResponseItemModel();
        item.tweetBean = tweet;
        TrendResponseModel page = new TrendResponseModel();
        page.feedList = Collections.singletonList(item);
        List<Object> rows = new TrendLifecycleProvider(new TrendPageOptions(false, true, false)).apply(page).getFirst();
        return rows.isEmpty() ? null : (TrendBaseTweetViewModel) rows.get(0);
    }
}
