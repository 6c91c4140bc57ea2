package com.lorrenia.quasato.detail.adapter

/**
 * The detail page's comment rows; LegoFactory registers their models, which have no field that the factory compares.
 */
class CommentItemBinder {
    class HeaderModel

    class ItemModel
}
