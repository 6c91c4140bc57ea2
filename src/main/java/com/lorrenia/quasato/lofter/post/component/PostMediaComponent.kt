package com.lorrenia.quasato.lofter.post.component

/**
 * The post page's media row; LegoFactory registers its Model, which has no field that the factory compares.
 */
class PostMediaComponent {
    class Model
}
