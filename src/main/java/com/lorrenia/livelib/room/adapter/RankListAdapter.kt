/*
 * Lists the top gift senders, at most three, each as a RankItemView bound with stage name, avatar
 * and position. Assigning gifts redraws the list. A click turns that row's bean into a UserInfo
 * with its roles and follow state and hands it to the listener.
 */
package com.lorrenia.livelib.room.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.livelib.bean.LiveCurrentTopGiftBean
import com.lorrenia.livelib.room.view.RankItemView
import com.lorrenia.quasato.online.smgateway.bean.UserInfo

class RankListAdapter(
    ctx: Context,
    var listener: OnItemClickListener?
) : RecyclerView.Adapter<RankListAdapter.ViewHolder>() {
    var gifts: List<LiveCurrentTopGiftBean>? = null
        set(value) {
            field = value
            this.notifyDataSetChanged()
        }

    private val context: Context = ctx

    override fun getItemCount(): Int {
        // Caps the count at three. For example, 5 gifts give 3 rows, 2 gifts give 2, and null
        // gives 0.
        return if ((gifts?.size ?: 0) > 3) 3 else gifts?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = RankItemView(context)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.view?.apply {
            bind(gifts?.get(position)?.stageName, gifts?.get(position)?.avatar, position)
        }
        // The click listener is set again on every bind and captures the position from that bind.
        holder.view?.setOnClickListener {
            listener?.onItemClick(buildUserInfo(gifts?.get(position)))
        }
    }

    /**
     * A null bean gives null. Otherwise followState is 1 when followed and 0 when not.
     */
    private fun buildUserInfo(bean: LiveCurrentTopGiftBean?): UserInfo? {
        if (bean != null){
            var userinfo = UserInfo.parseFromUserModel(bean)
            userinfo.roles = bean.roles!!
            userinfo.followState = if (bean.isFollowed) 1 else 0
            return userinfo
        }
        return null
    }

    interface OnItemClickListener {
        fun onItemClick(bean: UserInfo?)
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * Null for any other view type, but onCreateViewHolder always passes a RankItemView.
         */
        val view: RankItemView? = if (v is RankItemView) v else null
    }
}
