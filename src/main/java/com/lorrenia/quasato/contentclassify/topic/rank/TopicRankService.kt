/*
 * Topic rank list view contract; adds no members to ListView.
 */
package com.lorrenia.quasato.contentclassify.topic.rank

import com.lorrenia.quasato.general.list.ListView

interface TopicRankService : ListView
