/*
 * Shows the picked images in a grid with a trailing add cell, and forwards taps to a
 * ComposerCallback. mModels holds only the images. Every change goes through refreshAdapter, which
 * copies mModels, appends an AddItem while there are fewer than nine images, hands the list to the
 * adapter and reports the image count. Cell taps arrive through the two delegate listeners this
 * view implements and are passed to interaction.
 */
package com.lorrenia.quasato.lofter.composer.image

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.lofter.composer.base.ComposerItemView
import com.lorrenia.quasato.lofter.composer.image.ImageListModel.ImageItem
import com.lorrenia.quasato.profile.ProfileDividerDecoration

class ImageComposerView : RelativeLayout, ComposerItemView<ImageListModel>, AddImageDelegate.AddListener, ImageDelegate.ImageActionListener {
    var interaction: ComposerCallback? = null
    /**
     * Looked up in the inflated layout on every access, not cached.
     */
    private val recyclerView: RecyclerView
        get() = findViewById(R.id.recycler_view)
    private val mModels by lazy { mutableListOf<ImageListModel.ImageItem>() }
    private val mAdapter by lazy { ImageComposerAdapter(this, this) }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_image_element_view, this, true)
    }

    override fun clear() {
        // Sets up a three-column grid, the divider decoration and the adapter, and hides the view
        // until a later refresh shows it.
        visibility = View.GONE
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        recyclerView.addItemDecoration(ProfileDividerDecoration(context))
        recyclerView.adapter = mAdapter
    }

    override fun setData(model: ImageListModel?) {
        mModels.clear()
        addModels(model?.imageList)
    }


    override fun onAddClick() {
        interaction?.onAddClick()
    }

    override fun onDeleteClick(index: Int) {
        interaction?.onDeleteClick(index)
    }

    override fun onItemClick(index: Int) {
        // Passes the live mModels list, so later removals show through. The index is the adapter
        // position, which matches mModels because image cells come before the add cell.
        interaction?.onPreview(mModels, index)
    }

    /**
     * index must be within mModels, or removeAt throws.
     */
    fun removeImageAt(index: Int) {
        mModels.removeAt(index)
        refreshAdapter()
    }

    fun setImages(data: List<ImageItem>?) {
        mModels.clear()
        addModels(data)
    }

    /**
     * A null or empty list adds nothing but still refreshes the grid and the reported count.
     */
    fun addModels(list: List<ImageItem>?) {
        list?.apply {
            if (!isEmpty()) {
                mModels.addAll(this)
            }
        }
        refreshAdapter()
    }

    private fun refreshAdapter() {
        val data = mutableListOf<Any>()
        data.addAll(mModels)
        // Nine is the image cap. With 3 images the grid gets 4 entries, the last being the add
        // cell; with 9 images it gets only the images.
        if (data.size < 9) {
            data.add(AddImageDelegate.AddItem())
        }
        mAdapter.b(data)
        // Reports images only; the add cell is not counted.
        interaction?.onImageCountChanged(mModels.size)
        visibility = if (data.isEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    fun getType(): Int {
        return 2
    }

    interface ComposerCallback {
        fun onDeleteClick(index: Int)
        fun onPreview(images: List<ImageItem>, index: Int)
        fun onAddClick()
        fun onImageCountChanged(count: Int)
    }

    companion object
}
