/*
 * Wraps trend response items in BillboardItemModel; other values pass through unchanged.
 */
package com.lorrenia.quasato.trend.subpage.billboard

import com.lorrenia.quasato.trend.bean.TrendResponseItemModel

fun wrap(model: Any): Any {
    return if (model is TrendResponseItemModel) BillboardItemModel(model)
    else model
}
