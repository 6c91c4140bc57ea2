/*
 * Holds the composer's image list apart from the view's copy. It creates an ImageComposerView,
 * attaches it to the parent and wires in the callback. Removals and replacements are pushed to the
 * view when one exists. buildModel turns the list into an ImageListModel for sending and fills in
 * missing sizes first.
 */
package com.lorrenia.quasato.lofter.composer.image

import android.view.ViewGroup
import com.quasato.lorrenia.capturefacade.CaptureFacade
import com.lorrenia.framework.utils.BitmapUtils
import com.lorrenia.quasato.lofter.composer.base.ComposerItemHolder
import com.lorrenia.quasato.lofter.composer.base.ComposerItemView
import com.lorrenia.quasato.lofter.composer.image.ImageListModel.ImageItem

class ImageListPresenter(private val interaction: ImageComposerView.ComposerCallback? = null) : ComposerItemHolder<ImageListModel>() {
    private val imageList by lazy { mutableListOf<ImageItem>() }

    override fun createView(parent: ViewGroup): ComposerItemView<ImageListModel> {
        return ImageComposerView(parent.context)
                .apply {
                    interaction = this@ImageListPresenter.interaction
                    parent.addView(this)
                }
    }

    /**
     * Appends to the current list; it does not replace it.
     */
    override fun setData(data: ImageListModel?) {
        setModel(data)
    }

    fun setModel(model: ImageListModel?) {
        model?.imageList?.apply {
            imageList.addAll(this)
        }
    }

    fun buildModel(): ImageListModel {
        val model = ImageListModel()
        imageList.forEach {
            // Measures an item only when a size is still -1. The size is written into the shared
            // item object itself, so the view's list sees it too.
            if (it.imageWidth == -1 || it.imageHeight == -1) {
                BitmapUtils.getImageSize(it.imagePath).also { size ->
                    it.imageWidth = size[0]
                    it.imageHeight = size[1]
                }
            }
        }
        model.imageList.addAll(imageList)
        return model
    }

    fun updateItems(list: List<ImageItem>) {
        val removedItems = mutableListOf<ImageItem>()
        imageList.forEach { localImage ->
            if (localImage.itemId != null && list.find { it.imagePath == localImage.description } == null) {
                removedItems.add(localImage)
            }
        }
        removedItems.forEach {
            it.itemId?.also { CaptureFacade.deleteCaptureDraft(it) }
        }
        list.forEach { imageItem ->
            imageList.find { imageItem.imagePath == it.description }?.apply {
                imageItem.itemId = this.itemId
                imageItem.imagePath = this.imagePath
                imageItem.description = this.description
                imageItem.source = this.source
            }
        }
        // The incoming list replaces the old one, and the view receives this same list object.
        imageList.clear()
        imageList.addAll(list)
        (view as ImageComposerView?)?.setImages(imageList)
    }

    /**
     * Removes from the presenter list first, then from the view, so both stay aligned; an index
     * out of range throws here.
     */
    fun removeItem(index: Int) {
        imageList.removeAt(index)
        (view as ImageComposerView?)?.removeImageAt(index)
    }

    fun getItem(index: Int) = imageList[index]

    fun setViewVisibility(visibility: Int) {
        (view as ImageComposerView?)?.setVisibility(visibility)
    }

    fun getItems() = imageList

    override fun buildData() = buildModel()


    override val type: Int
        get() = 2

}
