/*
 * Keeps its own list of users and binds each into item_user_chart: an optional rank, the avatar,
 * the name and a follow button whose text follows isFollowed. Follow changes arrive by user id
 * through updateFollowStatus or setFollowed. These change the held UserModel objects in place and
 * redraw only the matching rows. Taps, long taps and follow taps go to the listener, and the
 * follow and long-tap callbacks do nothing unless they are overridden.
 */
package com.lorrenia.quasato.discover.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.user.model.UserModel

/**
 * The users of a user chart screen: rank, avatar, name and a follow button. The current user gets
 * no follow button.
 */
class UserChartListAdapter(private val context: Context, private val listener: OnUserClickListener) :
        RecyclerView.Adapter<UserChartListAdapter.UserViewHolder>() {

    interface OnUserClickListener {
        fun onUserClick(userModel: UserModel, position: Int)

        /** The friend chart takes no follow clicks. */
        fun onFollowClick(userModel: UserModel) {}

        /**
         * Does nothing by default, yet the adapter still consumes the long press.
         */
        fun onUserLongClick(userModel: UserModel) {}
    }

    private val users = ArrayList<UserModel>()
    /**
     * Compared with each user's id on bind, and a match hides that row's follow button. While this
     * is null, users whose id is null also match.
     */
    private var myUserId: String? = null
    /**
     * False by default, so ranks stay hidden until setShowRank(true) is called.
     */
    private var showRank = false

    fun setData(list: List<UserModel>?) {
        users.clear()
        list?.let { users.addAll(it) }
        notifyDataSetChanged()
    }

    fun setMyUserId(userId: String?) {
        // No redraw is requested, so rows that are already bound keep their follow buttons until
        // they are bound again.
        myUserId = userId
    }

    fun setShowRank(show: Boolean) {
        showRank = show
        // Redraws every row, since each row's rank visibility depends on this flag.
        notifyDataSetChanged()
    }

    /** Marks [user] (followed or not) and redraws its row. */
    fun setFollowed(followed: Boolean, user: UserModel) {
        // Goes by id, so every row with the same userID is updated, not only this object.
        updateFollowStatus(followed, user.userID)
    }

    /** Marks the user with [userId] as followed or not, wherever it is in the list. */
    fun updateFollowStatus(followed: Boolean, userId: String?) {
        // Each match is changed and redrawn on its own. A null id matches nothing, and when
        // nothing matches, no row is redrawn.
        users.forEachIndexed { index, user ->
            if (user.userID != null && user.userID == userId) {
                // The list holds the caller's UserModel references, so the caller's objects see
                // this change too.
                user.isFollowed = followed
                notifyItemChanged(index)
            }
        }
    }

    override fun getItemCount(): Int = users.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder =
        UserViewHolder(LayoutInflater.from(context).inflate(R.layout.item_user_chart, parent, false))

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val user = users[position]
        holder.rank.visibility = if (showRank) View.VISIBLE else View.GONE
        // The rank text is set even when it is hidden; for example, position 0 shows 1.
        holder.rank.text = (position + 1).toString()
        ImageLoader2.with(context).load(user.avatar).into(holder.avatar)
        holder.name.text = user.stageName
        // When the ids are equal the button is removed; a GONE button cannot be tapped, even
        // though it keeps any listener from earlier binds.
        if (user.userID == myUserId) {
            holder.follow.visibility = View.GONE
        } else {
            holder.follow.visibility = View.VISIBLE
            // Redone on every bind, so a follow change needs a redraw of the row before it shows.
            holder.follow.setText(if (user.isFollowed) R.string.following_new else R.string.follow_new)
            holder.follow.setOnClickListener { listener.onFollowClick(user) }
        }
        // adapterPosition is read at tap time, so it reflects moves made since the bind.
        holder.itemView.setOnClickListener { listener.onUserClick(user, holder.adapterPosition) }
        // Returning true consumes the long press, so no normal click follows it.
        holder.itemView.setOnLongClickListener { listener.onUserLongClick(user); true }
    }

    class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rank by bindView<TextView>(R.id.txt_rank)
        val avatar by bindView<ImageView>(R.id.img_avatar)
        val name by bindView<TextView>(R.id.txt_name)
        val follow by bindView<TextView>(R.id.btn_follow)
    }
}
