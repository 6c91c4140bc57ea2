/*
 * Holds a section title and its optional subtitle for TaskTitleDelegate.
 */
package com.lorrenia.voicex.user.bean

data class TaskTitleBean(
    var title: String,
    var childTile: String? = null
)
