/*
 * Holder for a guide card built on an already inflated view, giving callers the title, message,
 * invite text and close icon, each looked up by id on every property read.
 */
package com.lorrenia.quasato.trend.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorrenia.quasato.R

class GuideHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

  val txtTitle: TextView
    get() = itemView.findViewById(R.id.guide_title)

  val txtMessage: TextView
    get() = itemView.findViewById(R.id.guide_message)

  val txtInvite: TextView
    get() = itemView.findViewById(R.id.guide_invite)

  val ivClose: ImageView
      get() = itemView.findViewById(R.id.gps_close)
}
