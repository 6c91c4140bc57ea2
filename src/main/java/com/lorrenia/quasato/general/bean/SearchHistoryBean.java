package com.lorrenia.quasato.general.bean;

import android.text.TextUtils;

/**
 * One entry of the search history: what was searched and when. Type 2 is a topic, opened through
 * its action URL. Entries are equal by name; they sort newest first.
 */
public class SearchHistoryBean implements Comparable<SearchHistoryBean> {

    public String name;
    public long time;
    public int type;
    public String actionUrl;

    public SearchHistoryBean(String name, long time) {
        this.name = name;
        this.time = time;
    }

    @Override
    public int compareTo(SearchHistoryBean other) {
        return Long.compare(other.time, time);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SearchHistoryBean && TextUtils.equals(name, ((SearchHistoryBean) o).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        return "SearchHistoryBean{name=" + name + ", time=" + time + ", type=" + type + "}";
    }
}
