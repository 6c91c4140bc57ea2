package com.lorrenia.quasato.sing.adapter

/**
 * The sing page's filter row; LegoFactory registers its Model, which has no field that the factory compares.
 */
class FilterItemBinder {
    class Model
}
