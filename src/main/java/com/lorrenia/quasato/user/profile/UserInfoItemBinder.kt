/*
 * Shows UserInfoModel rows of title, content and a dot flag in RecyclerView holders, and passes
 * row taps to an optional listener. The two a overrides route to inflateHolder and bindHolder.
 * inflateHolder creates the holder from user_item_user_info. bindHolder fills the text, sets the
 * click handler and updates the dot's visibility. The model fields are nullable, and the binder
 * replaces null text with empty strings before calling the listener.
 */
package com.lorrenia.quasato.user.profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.user.R

class UserInfoItemBinder : d_2<RecyclerView.ViewHolder, UserInfoItemBinder.UserInfoModel>() {

    var listener: UserInfoClickListener? = null

    override fun a(group: ViewGroup): RecyclerView.ViewHolder {
        return inflateHolder(group)
    }

    override fun a(holder: RecyclerView.ViewHolder, item: UserInfoModel) {
        // The cast needs the holder to be a UserInfoViewHolder, which holders created by the a
        // override above are.
        bindHolder(holder as UserInfoViewHolder, item as UserInfoModel)
    }

    fun inflateHolder(parent: ViewGroup) : UserInfoViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        val itemView = inflater.inflate(R.layout.user_item_user_info, parent, false)
        return UserInfoViewHolder(itemView)
    }

    fun bindHolder(holder: UserInfoViewHolder, model: UserInfoModel) {
        holder.tvTitle.text = model.title
        holder.tvContent.text = model.content

        // A new click handler is set on every bind, so a recycled holder reports the model it
        // shows now.
        holder.layout.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Null fields reach the listener as "", so the listener always receives non-null
                // strings.
                listener?.onItemClick(model.key ?: "", model.title ?: "", model.content ?: "")
            }
        })

        // When visible is null the dot keeps whatever visibility it already had, for example from
        // an earlier bind of a recycled holder.
        model.visible?.apply {
            if (this) {
                holder.imgDot.visibility = View.VISIBLE
            } else {
                holder.imgDot.visibility = View.GONE
            }
        }
    }

    class UserInfoModel {
        @JvmField
        var key: String? = null
        @JvmField
        var title: String? = null
        @JvmField
        var content: String? = null
        @JvmField
        var visible: Boolean? = false
    }

    interface UserInfoClickListener {
        fun onItemClick(key: String, title: String, content: String)
    }

    /**
     * Holds the views found by id in the item row that bindHolder fills.
     */
    class UserInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView by bindView(R.id.tv_title)
        val tvContent: TextView by bindView(R.id.tv_content)
        val imgDot: ImageView by bindView(R.id.img_dot)
        val layout: RelativeLayout by bindView(R.id.layout_container)
    }
}
