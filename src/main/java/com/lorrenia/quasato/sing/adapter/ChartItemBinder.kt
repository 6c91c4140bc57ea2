package com.lorrenia.quasato.sing.adapter

/**
 * The sing page's chart row; LegoFactory registers its Model, which has no field that the factory compares.
 */
class ChartItemBinder {
    class Model
}
