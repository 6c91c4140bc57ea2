package com.lorrenia.quasato.share.ui;

import android.content.Context;
import android.content.Intent;

import com.lorrenia.framework.fragment.mvp.BasePresenter;
import com.lorrenia.quasato.general.bean.tweet.TweetBean;
import com.lorrenia.quasato.share.model.ShareParams;
import com.lorrenia.quasato.tweet.model.TweetTrendLogBean;

import java.util.Map;

/**
 * Presenter of the share panel of one tweet (PlayDetailShareDialog2, a {@link SharePanelView}): what
 * the panel was opened with, and the actions of its "more" row.
 */
public abstract class SharePanelPresenter extends BasePresenter<SharePanelView> {

    /** Reads what the panel was opened with; the intent stays with the presenter. */
    public void parseIntent(Intent intent) {
        setIntent(intent);
    }

    public abstract ShareParams getShareParams();

    public abstract boolean isShowMore();

    public abstract TweetBean getBean();

    public abstract TweetTrendLogBean getTrendLog();

    public abstract boolean isVipPromotion();

    /** The log parameters of the panel's clicks: a fresh map each call. */
    public abstract Map<String, Object> getLogParams();

    public abstract void pin();

    public abstract void unpin();

    public abstract void closeComment();

    public abstract void openComment();

    public abstract void setPrivate();

    public abstract void setPublic();

    public abstract void delete();

    public abstract void download();

    public abstract void changeCover();

    public abstract void report(Context context);

    public abstract void favorite(Context context, boolean isFavorite);

    public abstract void markUnwanted();

    @Override
    public Class getViewClass() {
        return SharePanelView.class;
    }
}
