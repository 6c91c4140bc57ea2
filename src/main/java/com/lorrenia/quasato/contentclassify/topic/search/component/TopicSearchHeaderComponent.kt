package com.lorrenia.quasato.contentclassify.topic.search.component

/**
 * The topic search list's header row; LegoFactory registers its Model, which has no field that the factory compares.
 */
class TopicSearchHeaderComponent {
    class Model
}
