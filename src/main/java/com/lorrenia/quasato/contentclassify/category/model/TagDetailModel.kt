package com.lorrenia.quasato.contentclassify.category.model

/**
 * A tag's page. The start reads none of its fields; the pages that show it bring them.
 */
class TagDetailModel
