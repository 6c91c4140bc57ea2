package com.lorrenia.quasato.general.bean;

import java.util.List;

/**
 * Suggestions for a keyword being typed, per kind, in the order the server lists the kinds.
 */
public class SearchOptions {

    public List<String> orderList;

    public List<String> songs;

    public List<String> artists;

    public List<String> users;

    public List<String> tags;

    public List<String> topics;

    public List<String> tagxs;

    /** The suggestions of a search of one kind only (a profile's search), in order. */
    public List<String> items;

    public String rInfo;

    public boolean hasOrderList() {
        return orderList != null && !orderList.isEmpty();
    }

    public boolean hasSongs() {
        return songs != null && !songs.isEmpty();
    }

    public boolean hasArtists() {
        return artists != null && !artists.isEmpty();
    }

    public boolean hasUsers() {
        return users != null && !users.isEmpty();
    }

    public boolean hasTags() {
        return tags != null && !tags.isEmpty();
    }

    public boolean hasTopics() {
        return topics != null && !topics.isEmpty();
    }

    public boolean hasTagXs() {
        return tagxs != null && !tagxs.isEmpty();
    }
}
