/*
 * Holds the display and navigation data that LabelPresenter binds to a label item.
 */
package com.lorrenia.quasato.trend.label

open class LabelModel(
    @JvmField val modelId: String,
    val title: String,
    val iconUrl: String,
    val infoText: String,
    val userIcons: List<String>,
    val actionUrl: String
)
