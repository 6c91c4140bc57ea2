/*
 * Drives a medal slot list in which the most recently clicked row becomes the current holder that
 * later edits act on. A click coming from MedalShowListComponent records that holder, forwards it
 * to onItemClickListener, refreshes the previously selected row and then stores the new position.
 * updateItem rewrites the current holder's views and its backing item in getItems(), blanking any
 * other slot with the same image URL first. updateLocation caches the window position of the
 * current holder's background for getLocation. Until a click has set currentHolder, updateItem and
 * updateLocation change nothing.
 */
package com.lorrenia.quasato.profile.medaledit.adapter

import android.view.View
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.general.bean.MedalDataEntity
import com.lorrenia.quasato.profile.medaledit.activity.ProfileMedalActivity

class MedalShowListAdapter(private var source: String) : com.quavarex.lego.c_2() {

    companion object {
        /**
         * The tag is the class's toString, such as "class
         * com.lorrenia.quasato.profile.medaledit.adapter.MedalShowListAdapter".
         */
        val TAG = MedalShowListAdapter::class.java.toString()
    }

    var onItemClickListener: OnItemClickListener? = null
    /**
     * Holder of the last clicked row; updateItem, showMedalImage, showAddPlaceholder and
     * updateLocation all read it rather than taking a position.
     */
    private var currentHolder: MedalShowListComponent.MedalViewHolder? = null
    /**
     * -1 means no row has been selected yet, which notifyPreviousSelectionChanged skips.
     */
    private var selectedPosition: Int = -1

    private var editMode = false
    private var imageCleared: Boolean = false
    /**
     * URL that clearImageUrl compares every item against.
     */
    private var pendingImageUrl: String = ""
    // 位置信息
    private var location: IntArray = IntArray(2)

    init {
        a(true)
        b(false)

        // The component uses source as the user id when deciding whether edit controls show.
        val medalShowListComponent = MedalShowListComponent(source)
        medalShowListComponent.listener = object : MedalShowListComponent.OnMedalClickListener {
            override fun onMedalClick(holder: MedalShowListComponent.MedalViewHolder, model: MedalDataEntity) {
                Logger2.log(TAG, "onItemClick position :${holder.layoutPosition}")
                setCurrentViewHolder(holder)
                onItemClickListener?.onItemClick(holder)
                // This has to run before setSelectedPosition so the old row is refreshed: with row
                // 2 selected, a click on row 5 calls notifyItemChanged(2), then stores 5.
                notifyPreviousSelectionChanged()
                setSelectedPosition(holder.layoutPosition)
            }
        }
        a(medalShowListComponent)
    }

    interface OnItemClickListener {
        fun onItemClick(holder: MedalShowListComponent.MedalViewHolder?)
    }

    fun setCurrentViewHolder(holder: MedalShowListComponent.MedalViewHolder) {
        this.currentHolder = holder
    }

    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
    }

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
    }

    /** The positions of the medals that the user wears. */
    fun getEquippedIndices(): IntArray = getItems().indices.filter { (getItems()[it] as? MedalDataEntity)?.hasEquip == true }.toIntArray()

    fun updateLocation() {
        // Writes into the same array that getLocation returns, so an earlier caller sees the
        // update, until updateItem swaps in a fresh array.
        currentHolder?.itemBackground?.getLocationInWindow(location)
    }

    fun getLocation(): IntArray {
        return location
    }

    /**
     * 更新当前选中位置的勋章
     */
    fun updateItem(model: MedalDataEntity, clear: Boolean) {
        val context = currentHolder?.itemView?.context
        // With no current holder the context is null, so nothing is changed.
        if (context is ProfileMedalActivity) {
            // sort is 1-based: a holder at position 0 gives "1".
            val position = currentHolder?.let { it.layoutPosition + 1 }
            model.sort = position.toString()

            if (StringUtils.isEmpty(model.imgUrl)) {
                currentHolder?.medalImageDelete?.visibility = View.INVISIBLE

                // An empty URL toggles the slot: a visible background switches to the add control
                // and resets location to [0, 0]; otherwise the add control is hidden and the
                // background shown.
                if (currentHolder?.itemBackground?.visibility == View.VISIBLE) {
                    currentHolder?.medalAddImageCenter?.visibility = View.VISIBLE
                    currentHolder?.itemBackground?.visibility = View.GONE
                    // 清空信息
                    location = IntArray(2)
                } else {
                    imageCleared = false
                    currentHolder?.medalAddImageCenter?.visibility = View.GONE
                    currentHolder?.itemBackground?.visibility = View.VISIBLE
                }
                showAddPlaceholder(model)
            } else {
                pendingImageUrl = model.imgUrl
                // Blanks other slots holding the same URL, so one medal sits in one slot: if slot
                // 3 holds URL X and X is chosen for slot 0, slot 3's imgUrl becomes "" and it is
                // redrawn.
                clearImageUrl()
                this.imageCleared = false

                currentHolder?.medalImageDelete?.visibility = View.VISIBLE
                currentHolder?.itemBackground?.visibility = View.VISIBLE
                currentHolder?.medalAddImageCenter?.visibility = View.GONE

                currentHolder?.let {
                    it.layoutPosition
                    // With clear set, the model still replaces the item, but with its imgUrl
                    // emptied.
                    if (clear) {
                        model.imgUrl = ""
                        showAddPlaceholder(model)
                    } else {
                        showMedalImage(model)
                    }
                }
            }
        }
    }

    // 清除列表中与新图片相同的勋章
    private fun clearImageUrl() {
        // The size is read once; the loop only edits items in place, so it stays valid.
        val size = getItems().size
        for (i in 0 until size) {
            // The list from getItems() must be an ArrayList, or this cast throws.
            val medalDataEntity = (getItems() as ArrayList<MedalDataEntity>)[i]
            if (pendingImageUrl == medalDataEntity.imgUrl) {
                medalDataEntity.imgUrl = ""
                notifyItemChanged(i)
            }
        }
    }

    /**
     * 修改勋章
     */
    private fun showMedalImage(model: MedalDataEntity) {
        // Elvis binds tighter than the comparisons, so this returns for positions outside 0 until
        // size, such as -1 for an unbound holder; a null holder counts as 0.
        if (currentHolder?.layoutPosition ?: 0 < 0 || currentHolder?.layoutPosition ?: 0 >= getItems().size) {
            return
        }
        val context = currentHolder?.itemView?.context
        if (context is ProfileMedalActivity) {
            currentHolder?.medalImageShow?.let {
                ImageLoader2.with(context).load(model.imgUrl).placeholder(0).into(it)
            }
            currentHolder?.medalImageShowbg?.visibility = View.VISIBLE
            currentHolder?.medalAddImage?.visibility = View.GONE
            currentHolder?.itemBackground?.visibility = View.GONE
            currentHolder?.let {
                val position = it.layoutPosition
                (getItems() as ArrayList<MedalDataEntity>)[position] = model
            }
        }
    }

    /**
     * 添加勋章
     */
    private fun showAddPlaceholder(model: MedalDataEntity) {
        if (currentHolder?.layoutPosition ?: 0 < 0 || currentHolder?.layoutPosition ?: 0 >= getItems().size) {
            return
        }
        val context = currentHolder?.itemView?.context
        if (context != null) {
            currentHolder?.medalImageShow?.let {
                ImageLoader2.with(context).load("").placeholder(0).into(it)
            }

            currentHolder?.medalImageShowbg?.visibility = View.GONE
            currentHolder?.medalAddImage?.visibility = View.GONE
            currentHolder?.itemBackground?.visibility = View.VISIBLE

            currentHolder?.let {
                val postion = it.layoutPosition
                // Stores the model in the backing list at the holder's position.
                getItems()[postion] = model
            }
        }
    }

    private fun notifyPreviousSelectionChanged() {
        if (selectedPosition != -1) {
            val holder = currentHolder
            // Refreshes only a row other than the current holder's that is still inside the list:
            // selected 4 with the holder at 4 does nothing, as does selected 4 with 3 items.
            if ((holder == null || selectedPosition != holder.layoutPosition) && selectedPosition < getItems().size) {
                notifyItemChanged(selectedPosition)
            }
        }
    }
}
