/*
 * Holds the arrow icon, text and container of an announcement row, each found with findViewById
 * only on first access and then reused, leaving all binding to the caller.
 */
package com.lorrenia.quasato.familylib.rank

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.quasato.familylib.R

class AnnouncementHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val ivAnnouncementArrow: ImageView by lazy {
        itemView.findViewById<ImageView>(R.id.iv_announcement_arrow)
    }
    val txtAnnouncement: TextView by lazy {
        itemView.findViewById<TextView>(R.id.txt_announcement)
    }
    val lytAnnouncement: View by lazy {
        itemView.findViewById<View>(R.id.lyt_announcement)
    }
}
