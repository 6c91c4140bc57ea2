package com.lorrenia.quasato.sing.adapter

/**
 * The sing page's section title row; LegoFactory registers its Model, which has no field that the factory compares.
 */
class SectionTitleBinder {
    class Model
}
