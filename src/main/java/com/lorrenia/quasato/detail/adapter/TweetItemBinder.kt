package com.lorrenia.quasato.detail.adapter

/**
 * The detail page's tweet row; LegoFactory registers its Model, which has no field that the factory compares.
 */
class TweetItemBinder {
    class Model
}
