package com.lorrenia.quasato.detail.adapter

/**
 * The detail page's recording row; LegoFactory registers its Model, which has no field that the factory compares.
 */
class RecordingItemBinder {
    class Model
}
