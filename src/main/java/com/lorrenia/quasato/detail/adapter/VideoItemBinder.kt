package com.lorrenia.quasato.detail.adapter

/**
 * The detail page's video row; LegoFactory registers its Model, which has no field that the factory compares.
 */
class VideoItemBinder {
    class Model
}
