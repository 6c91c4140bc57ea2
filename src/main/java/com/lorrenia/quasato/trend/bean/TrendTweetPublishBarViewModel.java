package com.lorrenia.quasato.trend.bean;


/** The bar that shows a tweet being published: its job, draft, state, cover and progress (0..1). */
public class TrendTweetPublishBarViewModel {
    public String jobId;
    public long draftId;
    public int state;
    public String cover;
    public float progress;

    public TrendTweetPublishBarViewModel(String jobId, long draftId, int state, String cover, float progress) {
        this.jobId = jobId;
        this.draftId = draftId;
        this.state = state;
        this.cover = cover;
        this.progress = progress;
    }
}
