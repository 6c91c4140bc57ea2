package com.lorrenia.quasato.trend.adapter3.section

/**
 * A section header of the feed; LegoFactory registers its Model, which has no field that the factory compares.
 */
class SectionHeaderComponent {
    class Model
}
