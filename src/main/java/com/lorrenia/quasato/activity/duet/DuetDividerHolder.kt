/*
 * Plain holder for the divider row; it looks up no child views.
 */
package com.lorrenia.quasato.activity.duet

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class DuetDividerHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
