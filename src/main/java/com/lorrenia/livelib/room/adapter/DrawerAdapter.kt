/*
 * Shows the room drawer's entries as rows with an icon, a name and a "new" flag. setItems swaps
 * the whole list and redraws every row, and each ItemViewHolder reads the bean it was last bound
 * to. A click on a row whose flag is showing first calls LiveConfigHolder.showLiveGuide with the
 * bean's key and type, posts a LiveMarkerEvent on RxBus and hides the flag. The click then goes to
 * the listener.
 */
package com.lorrenia.livelib.room.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.live.image.ImageLoader
import com.lorrenia.livelib.R
import com.lorrenia.livelib.bean.LiveDrawerItemBean
import com.lorrenia.livelib.cache.LiveConfigHolder
import com.lorrenia.livelib.event.LiveMarkerEvent

class DrawerAdapter(private val context: Context?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null is allowed, and getItemCount reports 0 rows for it.
     */
    private var items: List<LiveDrawerItemBean>? = ArrayList()

    private var listener: OnDrawerItemClickListener? = null

    fun setOnItemClickListener(listener: OnDrawerItemClickListener?) {
        this.listener = listener
    }

    /**
     * No diff is made, so every visible row is rebound.
     */
    fun setItems(list: List<LiveDrawerItemBean>) {
        this.items = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_room_drawer_item, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates ItemViewHolder.
        val viewHolder = holder as ItemViewHolder
        items?.let {
            viewHolder.item = it[position]
            viewHolder.bind()
        }
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    private inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var item: LiveDrawerItemBean? = null

        private val icon: ImageView = itemView.findViewById(R.id.icon)

        val newFlag: ImageView = itemView.findViewById(R.id.new_flag)

        private val title: TextView = itemView.findViewById(R.id.txt_name)

        init {
            // The click reads the holder's current item, so a recycled row reports the bean it now
            // shows. Hiding the flag changes only the view, not isShowNew, so a later bind sets
            // the flag again from the bean.
            itemView.setOnClickListener({
                item?.let {
                    // Clicking a flagged item marks its guide as seen and hides the flag
                    if (newFlag.visibility == View.VISIBLE) {
                        LiveConfigHolder.showLiveGuide(it.updateGuideFlagKey, it.type)
                        RxBus.getInstance().post(LiveMarkerEvent())
                        newFlag.visibility = View.INVISIBLE
                    }
                    // Runs on every click, flagged or not, after the flag handling.
                    listener?.onItemClick(item)
                }
            })
        }

        fun bind() {
            val item = item ?: return
            // The local resource is used only when there is no URL and the id is nonzero. An empty
            // iconUrl with a set iconResId takes this branch. Any other case loads the URL, with
            // defaultIcon as the fallback.
            if (TextUtils.isEmpty(item.iconUrl) && item.iconResId != 0) {
                // Clears any image a recycled row loaded earlier, so it does not cover the
                // background.
                icon.setImageDrawable(null)
                icon.setBackgroundResource(item.iconResId)
            } else {
                ImageLoader.load(icon, item.iconUrl, item.defaultIcon)
            }
            title.text = item.name
            // INVISIBLE keeps the flag's space, so the row layout does not shift.
            newFlag.visibility = if (item.isShowNew) View.VISIBLE else View.INVISIBLE
        }
    }

    interface OnDrawerItemClickListener {
        fun onItemClick(item: LiveDrawerItemBean?)
    }

}
