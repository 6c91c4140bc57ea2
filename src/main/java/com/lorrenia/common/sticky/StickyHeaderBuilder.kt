package com.lorrenia.common.sticky

import com.lorrenia.common.component.StickySepComponent

/**
 * Gives a list's sticky header container the view type of the rows to pin: the section subtitles
 * ([StickySepComponent]).
 */
class StickyHeaderBuilder {
    fun build(): Int = StickySepComponent().viewType
}
