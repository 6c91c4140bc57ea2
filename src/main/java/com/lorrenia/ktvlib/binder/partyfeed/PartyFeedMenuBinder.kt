/*
 * Builds one horizontal row from a feed item's menu list and records the view that getAnchorView
 * hands out afterwards. Each bind clears the row, inflates one equally weighted entry per menu
 * with its name and icon, and sends taps to the listener. The anchor field is shared by every row
 * this binder binds, so the most recent bind decides it. The item's own logged flag keeps the show
 * event to one per bean.
 */
package com.lorrenia.ktvlib.binder.partyfeed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder
import com.lorrenia.quasato.ktv.bean.feed.PartyFeedMenuBean

/**
 * The party feed's menu row: one entry a menu (its icon and name), each tap handed to the page.
 * The quick-join entry (menu type 1), else the first, is the anchor of the page's guide bubble.
 */
class PartyFeedMenuBinder(
        private val listener: PartyFeedMenuListener,
        val roomPage: String
) : ItemViewBinder<PartyFeedMenuBean, PartyFeedMenuBinder.MenuViewHolder>() {

    interface PartyFeedMenuListener {
        fun onMenuClick(menuBean: PartyFeedMenuBean.MenuBean?)
    }

    /**
     * Reset at each bind, so it points into the row bound most recently, or is null if that item
     * had no menus.
     */
    private var anchorView: View? = null

    fun getAnchorView(): View? = anchorView

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MenuViewHolder {
        return MenuViewHolder(inflater.inflate(R.layout.item_party_feed_menu, parent, false))
    }

    override fun bindItem(holder: MenuViewHolder, item: PartyFeedMenuBean) {
        val row = holder.menus
        // Holders are recycled, so old entries and the old anchor must go before rebuilding;
        // otherwise a previous item's entries would stay in the row.
        row.removeAllViews()
        anchorView = null
        val inflater = LayoutInflater.from(row.context)
        // A null menu list gives an empty row and a null anchor.
        item.menuList.orEmpty().forEach { menu ->
            val entry = inflater.inflate(R.layout.item_party_feed_menu_entry, row, false)
            entry.findViewById<TextView>(R.id.menu_name).text = menu.menuName
            ImageLoader2.with(row.context).load(menu.icon).into(entry.findViewById<ImageView>(R.id.menu_icon))
            entry.setOnClickListener { listener.onMenuClick(menu) }
            // Width 0 with weight 1 splits the row evenly: with 4 menus each entry takes a
            // quarter.
            row.addView(entry, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            // The first entry sets the anchor, and any type-1 entry replaces it: for types 2, 1, 3
            // the anchor is the second entry, and with two type-1 entries it is the later one.
            if (anchorView == null || menu.menuType == 1) {
                anchorView = entry
            }
        }
        // The flag lives on the bean, so rebinding the same bean after scrolling back logs
        // nothing; a new bean logs again.
        if (!item.logged) {
            item.logged = true
            EventLogger.getInstance().logShow(roomPage, "menu", "", null)
        }
    }

    class MenuViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val menus by bindView<LinearLayout>(R.id.menu_row)
    }
}
