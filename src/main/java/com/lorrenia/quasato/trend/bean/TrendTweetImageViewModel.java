package com.lorrenia.quasato.trend.bean;

import com.lorrenia.quasato.general.bean.tweet.ImageRespBean;
import java.util.List;

/** A picture tweet of the feed. */
public class TrendTweetImageViewModel extends TrendBaseTweetViewModel {
    public List<ImageRespBean> images;
}
