/*
 * Holds the list given to setUsers and binds row n to users[n], loading the avatar through
 * ImageLoader2 over a default head placeholder; a null list counts as empty, giving zero rows.
 */
package com.lorrenia.livelib.room.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.livelib.R
import com.lorrenia.quasato.user.model.UserModel

/**
 * The viewers who asked the host for a call, one row each (avatar and name); a tap on a row picks
 * that viewer.
 */
class LiveCallerUserAdapter(private val context: Context) : RecyclerView.Adapter<LiveCallerUserAdapter.CallerHolder>() {

    fun interface OnUserSelectListener {
        fun onUserSelected(user: UserModel?)
    }

    private var users: List<UserModel> = emptyList()
    private var listener: OnUserSelectListener? = null

    fun setOnUserSelectListener(listener: OnUserSelectListener?) {
        this.listener = listener
    }

    fun setUsers(users: List<UserModel>?) {
        // Only swaps the list; the rows change when the adapter is next notified.
        this.users = users ?: emptyList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CallerHolder =
        CallerHolder(LayoutInflater.from(context).inflate(R.layout.live_item_caller_user, parent, false))

    override fun onBindViewHolder(holder: CallerHolder, position: Int) {
        val user = users[position]
        holder.name.text = user.stageName
        ImageLoader2.with(context).load(user.avatar).placeholder(R.drawable.default_head).into(holder.avatar)
        // The click captures the user of this bind, so a recycled row reports its newest user;
        // with no listener set, the tap does nothing.
        holder.itemView.setOnClickListener { listener?.onUserSelected(user) }
    }

    override fun getItemCount(): Int = users.size

    class CallerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: ImageView = itemView.findViewById(R.id.iv_user_avatar)
        val name: TextView = itemView.findViewById(R.id.tv_username)
    }
}
