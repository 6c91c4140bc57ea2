/*
 * Shows the users who grabbed an rp as RecyclerView rows, each with a name, an avatar, a gold
 * amount and a row that appears only for the best entry. Each row is inflated from one layout, and
 * the nested view holder fills it from the entry at its position. Row taps go to an optional
 * listener. rpUsers is a public var that is read again at both bind time and tap time.
 */
package com.lorrenia.quasato.online.grabrp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.avatar.BadgeAvatarView
import com.lorrenia.quasato.online.bean.RpGrabResponseBean
import com.lorrenia.quasato.onlinelib.R

/**
 * context is passed to LayoutInflater.from for every new row; a null rpUsers gives an empty list
 * and a null listener makes taps do nothing.
 */
class GrabRpUserAdapter(private val context: Context?, var rpUsers: List<RpGrabResponseBean.RpDataBean.RpUserListBean>? = null, val listener: OnRpUserSelectListener? = null) : RecyclerView.Adapter<GrabRpUserAdapter.GrabRpUserViewHolder>() {
    override fun onBindViewHolder(holder: GrabRpUserViewHolder, position: Int) = bindItemViewHolder(holder, position)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GrabRpUserViewHolder = createItemViewHolder(parent, viewType)

    /**
     * 创建[GrabRpUserAdapter.GrabRpUserViewHolder]
     */
    fun createItemViewHolder(parent: ViewGroup, viewType: Int): GrabRpUserViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_grab_rp_rv_item, parent, false)
        return GrabRpUserViewHolder(view)
    }

    /**
     * A null list counts as zero rows, e.g. rpUsers = null gives 0.
     */
    override fun getItemCount(): Int = rpUsers?.size ?: 0

    /**
     * bind 方法
     */
    fun bindItemViewHolder(holder: GrabRpUserViewHolder, position: Int) {
        holder.bind(rpUsers?.get(position))
        // The lambda keeps the bound position and reads rpUsers again when tapped, so the listener
        // gets whatever entry sits at that index at tap time.
        holder.itemView.setOnClickListener {
            listener?.onRpUserSelected(rpUsers?.get(position))
        }
    }

    interface OnRpUserSelectListener {
        /**
         * 当[rpUser]选择时触发的事件
         */
        fun onRpUserSelected(rpUser: RpGrabResponseBean.RpDataBean.RpUserListBean?)
    }

    /**
     * Each view is found by id on first use and then cached by lazy for the life of this holder.
     */
    class GrabRpUserViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val userName: TextView by lazy { view.findViewById<TextView>(R.id.user_name_view_tv_id) }
        private val userHead: BadgeAvatarView by lazy { view.findViewById<BadgeAvatarView>(R.id.user_head) }
        private val gold: TextView by lazy { view.findViewById<TextView>(R.id.gold_tv) }
        private val luckiestTv: TextView by lazy { view.findViewById<TextView>(R.id.user_luckiest_tv_id) }
        private val luckiestLL: LinearLayout by lazy { view.findViewById<LinearLayout>(R.id.user_luckiest_ll_id) }
        fun bind(bean: RpGrabResponseBean.RpDataBean.RpUserListBean?) {
            userName.text = bean?.user_info?.name
            bindAvatar(bean)
            gold.text = bean?.gold.toString()
            // best is nullable, so comparing with true treats a null bean or a null best as not
            // best and hides the row.
            if (bean?.best == true) {
                luckiestLL.visibility = View.VISIBLE
            } else {
                luckiestLL.visibility = View.GONE
            }

        }

        /**
         * 绑定头像
         */
        private fun bindAvatar(bean: RpGrabResponseBean.RpDataBean.RpUserListBean?) {
            val userInfo = bean?.user_info
            // Missing verification info falls back to -1 and a missing pendant type to 1; these go
            // to setAvatar together with the avatar and the pendant url.
            val verifiedType = userInfo?.verifiedInfo?.verifiedType ?: -1
            val url = userInfo?.portraitPendantInfo?.url
            val pendantType = userInfo?.portraitPendantInfo?.type ?: 1
            userHead.setAvatar(userInfo?.avatar, verifiedType, url, pendantType)
        }
    }
}
