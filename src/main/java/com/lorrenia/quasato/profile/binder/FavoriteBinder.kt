/*
 * Binds favorite rows in a profile list on top of ProfileSharedBinder: it inflates its own layout,
 * reports row clicks with the holder's recordings, and after the shared binding adds the favorited
 * date to an info line.
 */
package com.lorrenia.quasato.profile.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.date.DateFormatType
import com.lorrenia.framework.utils.date.DateUtils2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.profile.holder.ProfileOpenRecording

class FavoriteBinder(listener: ProfileDetailBinder.ItemClickListener) : ProfileSharedBinder(listener) {
    override fun onCreateViewHolder(inflater: LayoutInflater, group: ViewGroup): SharedHolder {
        return createHolder(inflater, group)
    }

    /**
     * Overriding the shared factory makes every holder from onCreateViewHolder a FavoriteHolder,
     * which the cast in bindShared relies on.
     */
    override fun createHolder(inflater: LayoutInflater, group: ViewGroup): FavoriteHolder {
        val view = inflater.inflate(R.layout.item_profile_detail_favorite, group, false)
         val holder =  FavoriteHolder(view)
        view.setOnClickListener { v ->
            listener.onItemClick(v, holder.recordings)
        }
        return holder;
    }

    override fun bindShared(holder: SharedHolder, item: ProfileOpenRecording) {
        super.bindShared(holder, item)
        (holder as FavoriteHolder).run {
            item.recording?.let {
                info.visibility = View.VISIBLE
                // favorited_at is read as seconds and scaled to milliseconds, so "60" becomes
                // 60000; text that does not parse becomes 0, then it is formatted in UTC as
                // year-month-day.
                info.text = DateUtils2.formatUtc((it.favorited_at.toLongOrNull() ?: 0L) * 1000, DateFormatType.YYYY_MM_DD)
            }
        }
    }


    class FavoriteHolder(view: View) : SharedHolder(view) {
        internal val info: TextView by lazy { view.findViewById(R.id.txt_info) as TextView }
    }

}
