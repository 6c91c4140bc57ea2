/*
 * Connects the composer holder contract to a PicassoView: it creates and attaches the view,
 * forwards background changes to it, and turns the view's exported image into a PicassoData
 * attachment. Background calls do nothing while no view is set, and createModel yields null in
 * that case or when the view has no background to export.
 */
package com.lorrenia.quasato.lofter.composer.picasso

import android.graphics.drawable.NinePatchDrawable
import android.view.ViewGroup
import androidx.annotation.ColorInt
import com.lorrenia.framework.utils.BitmapUtils
import com.lorrenia.quasato.lofter.composer.base.ComposerItemHolder
import com.lorrenia.quasato.lofter.composer.base.ComposerItemView

class PicassoAdapter : ComposerItemHolder<PicassoData>() {
    /**
     * Every call exports the view again and blocks until the image file is written.
     */
    override fun buildData(): PicassoData? = createModel()

    /**
     * Item type 3, the same value that PicassoData and PicassoView report.
     */
    override val type: Int
        get() = 3

    override fun createView(parent: ViewGroup): ComposerItemView<PicassoData> {
        return inflateView(parent)
    }

    override fun setData(model: PicassoData?) {
        bindPicassoModel(model)
    }

    fun inflateView(parent: ViewGroup): PicassoView {
        // The new view is also added to parent here, not only returned.
        return PicassoView(parent.context).apply { parent.addView(this) }
    }

    fun setBackground(ninePatchDrawable: NinePatchDrawable) {
        val picassoView = view as PicassoView?
        picassoView?.setPicassoBackground(ninePatchDrawable)
    }

    open fun bindPicassoModel(model: PicassoData?) {}

    fun setBackgroundColor(@ColorInt color: Int) {
        (view as PicassoView?)?.setPicassoBackgroundColor(color)
    }

    fun clearBackground() {
        (view as PicassoView?)?.hideBackground()
    }

    // 图片宽高未知时从文件中读取
    fun createModel(): PicassoData? =
            (view as PicassoView?)?.exportImage()?.blockingFirst()?.let { path ->
                PicassoData(path).apply {
                    model?.apply {
                        // A width or height of -1 causes both sizes to be read from the file;
                        // getImageSize's first element is stored as width and the second as
                        // height.
                        if (imageWidth == -1 || imageHeight == -1) {
                            BitmapUtils.getImageSize(imagePath).run {
                                imageWidth = this[0]
                                imageHeight = this[1]
                            }
                        }
                    }
                }
            }
}
