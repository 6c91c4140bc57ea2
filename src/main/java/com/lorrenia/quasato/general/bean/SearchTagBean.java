package com.lorrenia.quasato.general.bean;

import java.util.List;

/**
 * A page of tag results.
 */
public class SearchTagBean {

    public List<SearchTag> tags;

    public List<SearchTag> getTags() {
        return tags;
    }
}
