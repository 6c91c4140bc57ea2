package com.lorrenia.quasato.lofter.post.component

/**
 * A row of the post page; LegoFactory keys it by its index.
 */
class PostItemComponent {
    class Model(@JvmField var index: Int)
}
