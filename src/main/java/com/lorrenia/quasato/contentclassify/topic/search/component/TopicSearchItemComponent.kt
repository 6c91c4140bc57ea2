package com.lorrenia.quasato.contentclassify.topic.search.component

/**
 * A topic search list row; LegoFactory registers its Model, which has no field that the factory compares.
 */
class TopicSearchItemComponent {
    class Model
}
