package com.lorrenia.quasato.contentclassify.topic.rank

/**
 * The topic ranking. The start reads none of its fields; the pages that show it bring them.
 */
class TopicRankResponse
