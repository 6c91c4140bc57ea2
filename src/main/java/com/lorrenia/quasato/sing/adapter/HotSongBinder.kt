package com.lorrenia.quasato.sing.adapter

/**
 * The sing page's hot song row; LegoFactory registers its Model, which has no field that the factory compares.
 */
class HotSongBinder {
    class Model
}
