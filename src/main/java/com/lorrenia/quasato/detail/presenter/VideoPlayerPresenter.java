package com.lorrenia.quasato.detail.presenter;

import android.content.Intent;
import android.view.Surface;

import com.lorrenia.framework.fragment.mvp.BasePresenter;
import com.lorrenia.quasato.tweet.model.TweetContainerBean;

/**
 * Presenter of the swipeable exhibit of tweets (ExhibitFragment): one item plays at a time, and the
 * items' controls report to it with the tweet they belong to.
 */
public abstract class VideoPlayerPresenter extends BasePresenter<VideoPlayerView> {

    @Override
    public Class getViewClass() {
        return VideoPlayerView.class;
    }

    /**
     * The launch intent that the page handed over through setIntent.
     */
    protected Intent getData() {
        return getIntent2();
    }

    public abstract void pausePlayer();

    public abstract void releasePlayer();

    public abstract void resumePlayer();

    public abstract void bindSurface(TweetContainerBean origin, Surface surface);

    public abstract void unbindSurface(TweetContainerBean origin, Surface surface);

    /**
     * Null when no item is current.
     */
    public abstract TweetContainerBean getCurrentTweet();

    public abstract int getPlayerState();

    public abstract void onPageChanged(int position);

    public abstract void setMuted(boolean playing);

    public abstract boolean isCurrent(TweetContainerBean origin);

    public abstract void onItemPause(TweetContainerBean origin);

    public abstract void onItemStop(TweetContainerBean origin, int progress);

    public abstract void onItemPrepare(TweetContainerBean origin);

    public abstract void onItemReady(TweetContainerBean origin);

    public abstract void onItemError(TweetContainerBean origin);

    public abstract void onItemProgress(TweetContainerBean origin, int posY, int height);

    public abstract void onItemComplete(TweetContainerBean origin);

    public abstract void onItemSeek(TweetContainerBean origin);

    public abstract void onItemSelected(TweetContainerBean origin);

    public abstract void onItemPlay(TweetContainerBean origin, int index);

    public abstract void onItemState(TweetContainerBean origin, int posY, int height, int index);

    public abstract void onItemRemoved(TweetContainerBean origin);

    public abstract void onItemVisible(TweetContainerBean origin);
}
