package com.lorrenia.quasato.detail.adapter

/**
 * The detail page's section row; LegoFactory registers its Model, which has no field that the factory compares.
 */
class SectionItemBinder {
    class Model
}
