package com.lorrenia.quasato.general.bean;

import java.util.List;

/**
 * A page of topic results.
 */
public class SearTopicResponse {

    public List<TopicModel> topics;

    public List<TopicModel> getTopics() {
        return topics;
    }
}
