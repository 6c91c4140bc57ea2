/*
 * Sets up a footer row by showing or hiding its divider line and its top spacer according to the
 * model's type code.
 */
package com.lorrenia.quasato.search.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.search.model.SearchFooterViewModel

class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val mTopWhiteSpace: View by bindView(R.id.top_white_space)
    val mLine: View by bindView(R.id.line)

    fun bind(model: SearchFooterViewModel) {
        // Type 5 hides both views, type 2 hides only the top spacer, and every other type shows
        // both.
        if (model.type == 5) {
            mLine.visibility = View.GONE
        } else {
            mLine.visibility = View.VISIBLE
        }

        if ((model.type == 2 || model.type == 5)) {
            mTopWhiteSpace.visibility = View.GONE
        } else {
            mTopWhiteSpace.visibility = View.VISIBLE
        }
    }
}
