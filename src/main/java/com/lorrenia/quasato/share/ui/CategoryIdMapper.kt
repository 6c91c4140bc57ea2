/*
 * Turns a category into its id followed by a comma, for joining into a tag string.
 */
package com.lorrenia.quasato.share.ui

import com.lorrenia.quasato.general.bean.Category

internal object CategoryIdMapper {
    fun formatCategoryId(it: Category) = "${it.id},"
}
