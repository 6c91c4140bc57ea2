package com.lorrenia.quasato.contentclassify.atuser

import com.lorrenia.quasato.general.list.ListView

/**
 * The page of recommended and recently mentioned users.
 */
interface RecommendAtUserView : ListView
