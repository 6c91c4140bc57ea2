/*
 * Inflates item_user_rank_header for each holder and binds a UserRankRecordsBean to its
 * UserRankHeaderView. Only the first bind in the adapter's life passes true as the animated flag;
 * every later bind passes false.
 */
package com.lorrenia.quasato.profile.rank

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.profile.bean.UserRankRecordsBean

class UserRankHeaderAdapter : d<UserRankHeaderAdapter.UserRankHeaderViewHolder, UserRankRecordsBean>() {

    /**
     * This flag is kept once per adapter, not per item, so rebinding the same record after the
     * first time passes false.
     */
    private var isFirstBind = true

    override fun a(parent: ViewGroup): UserRankHeaderViewHolder {
        return UserRankHeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_user_rank_header, parent, false))
    }

    override fun a(vh: UserRankHeaderViewHolder, model: UserRankRecordsBean) {
        vh.headerView.bindRecord(model, isFirstBind)
        if (isFirstBind) {
            isFirstBind = false
        }
    }

    class UserRankHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headerView: UserRankHeaderView by bindView(R.id.header_view)
    }
}
