package com.lorrenia.baserecord.component

/**
 * The items of the filter strip that the filter presenter builds.
 */
object FilterComponent {

    /**
     * A filter (or sub filter) as the strip shows it; its id is its filter type. The presenter
     * flips [selected] when the choice changes.
     */
    class FilterItem(
        val filterType: Int,
        override val resId: Int,
        override val name: String?,
        override val vip: Boolean,
        override var selected: Boolean
    ) : RecordFilterItemComponent.Model {
        override val id: Int
            get() = filterType
    }
}
