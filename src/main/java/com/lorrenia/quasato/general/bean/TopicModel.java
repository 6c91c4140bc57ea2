/*
 * Holds one topic as Gson reads it from JSON, plus three plain fields (show, page, pos) that are
 * read and changed through their setters. Two topics are equal when their topic ids match,
 * whatever their other fields hold, and hashCode hashes that same id, so the two agree in hash
 * sets and maps.
 */
package com.lorrenia.quasato.general.bean;

import java.util.List;
import java.io.Serializable;
import com.google.gson.annotations.SerializedName;

/**
 * A topic (hashtag) that posts gather under.
 */
public class TopicModel implements Serializable {

    @SerializedName("topic_id")
    public String topicId;

    @SerializedName("name")
    public String name;

    @SerializedName("description")
    public String description;

    @SerializedName("action_url")
    public String actionUrl;

    /** how many posts it has */
    @SerializedName("hot_num")
    public long hotNum;

    @SerializedName("pop_num")
    public long popNum;

    /** recordings posted under it */
    @SerializedName("sm_post_num")
    public long smPostNum;

    @SerializedName("cover_url")
    public String coverUrl;

    @SerializedName("page_style")
    public Integer pageStyle;

    @SerializedName("buttons")
    public List<TopicButton> buttons;

    @SerializedName("r_info")
    public String rInfo;

    public boolean show;

    public int page;

    public int pos;

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null ids as equal, so any two topics without an id count as
        // equal; a subclass instance can equal a TopicModel too.
        return o instanceof TopicModel && android.text.TextUtils.equals(topicId, ((TopicModel) o).topicId);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which keeps hashCode consistent with equals for id-less topics.
        return topicId == null ? 0 : topicId.hashCode();
    }

    public String getRInfo() {
        return rInfo;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean value) {
        this.show = value;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int value) {
        this.page = value;
    }

    /** The index the topic is logged with: its place in the list. */
    public int getLogIndex() {
        // Returns the same field as getPos, so setPos changes the logged index as well.
        return pos;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int value) {
        this.pos = value;
    }
}
