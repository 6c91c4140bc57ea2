/*
 * Shares the PicassoModel currently being published, which PicassoPostService sets before each
 * upload starts.
 */
package com.lorrenia.quasato.lofter.post.service

import com.lorrenia.quasato.lofter.post.model.PicassoModel

/**
 * 持有当前正在发布的 model
 */
object PicassoModelHolder {
    var model: PicassoModel? = null
}
