/*
 * Holds a tag style, an at-style and two nullable indices, both defaulting to 0.
 */
package com.lorrenia.quasato.general.view.hashtag

class ClassifyTagModel(
        var tag: HashTagSpan.HashTagStyle? = null,
        var model: AtSpan.AtStyle? = null,
        var index: Int? = 0,
        var spanIndex: Int? = 0
)
