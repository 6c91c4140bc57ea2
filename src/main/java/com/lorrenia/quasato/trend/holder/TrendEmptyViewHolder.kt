/*
 * Holds a RecyclerView row view as is, binding no data or child views.
 */
package com.lorrenia.quasato.trend.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class TrendEmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
