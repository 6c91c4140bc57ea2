package com.lorrenia.quasato.sing.adapter

/**
 * The sing page's entrance row; LegoFactory registers its Model, which has no field that the factory compares.
 */
class EntranceItemBinder {
    class Model
}
