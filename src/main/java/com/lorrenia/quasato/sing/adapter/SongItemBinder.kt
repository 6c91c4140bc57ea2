package com.lorrenia.quasato.sing.adapter

/**
 * The sing page's song row; LegoFactory registers its Model, which has no field that the factory compares.
 */
class SongItemBinder {
    class Model
}
