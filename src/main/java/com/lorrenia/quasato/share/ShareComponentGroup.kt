/*
 * Lists the share screen's rows. At construction it passes true, then the challenge, share cell,
 * friend (source type 1), sticky title and vocal share components to the inherited a method.
 * addModel later swaps or appends single rows.
 */
package com.lorrenia.quasato.share

import android.content.Context
import com.quavarex.lego.LegoRegistry
import com.quavarex.lego.c_2
import com.lorrenia.quasato.share.component.CheckableFriendComponent
import com.lorrenia.quasato.share.component.ShareCellComponent
import com.lorrenia.quasato.share.component.VocalChallengeComponent
import com.lorrenia.quasato.share.component.vocal.StickyTitleComponent
import com.lorrenia.quasato.share.component.vocal.VocalShareComponent

class ShareComponentGroup(context: Context) : c_2() {

    init {
        a(true)
        a(VocalChallengeComponent(context))
        a(ShareCellComponent(context))
        a(CheckableFriendComponent(context).setSourceType(1))
        a(StickyTitleComponent())
        a(VocalShareComponent())
    }

    /** Shows this row in place of the row of the same item (same lego id), else at the end. */
    fun addModel(model: Any) {
        // Gives -1 when no current row matches the model.
        val index = dataList.indexOfFirst { LegoRegistry.isSameItem(it, model) }
        if (index < 0) {
            a(model)
        } else {
            dataList[index] = model
            // Only this position is redrawn and the other rows keep their indexes.
            notifyItemChanged(index)
        }
    }
}
