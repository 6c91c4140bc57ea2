package com.lorrenia.quasato.sing.adapter

/**
 * The sing page's singer row; LegoFactory registers its Model, which has no field that the factory compares.
 */
class SingerItemBinder {
    class Model
}
