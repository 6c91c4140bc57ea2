/*
 * Shows users as RecyclerView rows with a nickname and an avatar, and reports a tapped user to an
 * optional listener. Rows are inflated from one layout and filled by the nested view holder.
 * getItemCount treats a null users list as empty, and users is a public var that is read at both
 * bind time and tap time.
 */
package com.lorrenia.quasato.online.grabrp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.lorrenia.quasato.onlinelib.R

class SelectUserAdapter(private val context: Context, var users: List<UserInfo>? = null, val listener: OnUserSelectListener? = null) : RecyclerView.Adapter<SelectUserAdapter.SelectUserViewHolder>() {
    override fun onBindViewHolder(holder: SelectUserViewHolder, position: Int) = bindItemViewHolder(holder, position)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectUserViewHolder = createItemViewHolder(parent, viewType)

    /**
     * 创建[SelectUserAdapter.SelectUserViewHolder]
     */
    fun createItemViewHolder(parent: ViewGroup, viewType: Int): SelectUserViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_rp_select_user_item, parent, false)
        return SelectUserViewHolder(view)
    }

    override fun getItemCount(): Int = users?.size ?: 0

    /**
     * bind 方法
     */
    fun bindItemViewHolder(holder: SelectUserViewHolder, position: Int) {
        holder.bind(users?.get(position))
        // The tap reads users again at the position captured here, so it reports the entry held at
        // that index when tapped.
        holder.itemView.setOnClickListener {
            listener?.onUserSelected(users?.get(position))
        }
    }

    interface OnUserSelectListener {
        /**
         * 当[user]选择时触发的事件
         */
        fun onUserSelected(user: UserInfo?)
    }

    class SelectUserViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val userName: TextView by lazy { view.findViewById<TextView>(R.id.username) }
        private val userHead: AvatarView by lazy { view.findViewById<AvatarView>(R.id.user_head) }
        /**
         * A null info sets a null name and passes a null image to setAvatar; both views are found
         * lazily on first bind and then cached.
         */
        fun bind(info: UserInfo?) {
            userName.text = info?.nickName
            userHead.setAvatar(info?.profile_image)
        }
    }
}
