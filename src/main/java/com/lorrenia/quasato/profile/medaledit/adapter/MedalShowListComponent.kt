/*
 * Inflates and binds the medal slot rows used by MedalShowListAdapter. Each bind sets visibilities
 * from two checks: whether the medal has an image URL, and whether the row sits in
 * ProfileMedalActivity while userId is the current user. The delete and add controls appear only
 * when both checks allow editing. The image and the delete button both call the same listener with
 * the holder and model, so the receiver cannot tell which was tapped from the call alone.
 */
package com.lorrenia.quasato.profile.medaledit.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.MedalDataEntity
import com.lorrenia.quasato.profile.medaledit.activity.ProfileMedalActivity
import com.lorrenia.quasato.user.UserManager

class MedalShowListComponent(
    private var userId: String
) : com.quavarex.lego.d_2<RecyclerView.ViewHolder, Any>() {
    private val TAG = MedalShowListComponent::class.java.toString()
    var listener: OnMedalClickListener? = null

    override fun a(parent: ViewGroup): RecyclerView.ViewHolder {
        return inflateHolder(parent)
    }

    override fun a(viewHolder: RecyclerView.ViewHolder, model: Any) {
        // Any other holder or model type throws ClassCastException here.
        bindMedal(viewHolder as MedalViewHolder, model as MedalDataEntity)
    }

    fun inflateHolder(viewGroup: ViewGroup): MedalViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(
            R.layout.item_profile_medal,
            viewGroup, false
        )
        return MedalViewHolder(view)
    }

    fun bindMedal(holder: MedalViewHolder, model: MedalDataEntity) {
        if (StringUtils.isEmpty(model.imgUrl)) {
            ImageLoader2.with(holder.itemView.context)
                .load("")
                .placeholder(0)
                .into(holder.medalImageShow)

            holder.medalImageShowbg.visibility = View.GONE

            holder.medalImageDelete.visibility = View.INVISIBLE

            if (holder.itemView.context is ProfileMedalActivity) {
                // On one's own profile an empty slot shows the add control; for other users
                // INVISIBLE hides the layout but keeps its space.
                if (UserManager.isCurrentUser(userId)) {
                    holder.medalLayout.visibility = View.VISIBLE
                    holder.medalAddImageCenter.visibility = View.VISIBLE
                    holder.itemBackground.visibility = View.GONE
                } else {
                    holder.medalLayout.visibility = View.INVISIBLE
                }
            } else {
                // Outside ProfileMedalActivity an empty slot hides its layout and shows the
                // background instead.
                holder.medalLayout.visibility = View.INVISIBLE
                holder.medalAddImageCenter.visibility = View.GONE
                holder.itemBackground.visibility = View.VISIBLE
            }

        } else {

            ImageLoader2.with(holder.itemView.context)
                .load(model.imgUrl)
                .placeholder(0)
                .into(holder.medalImageShow)

            if (holder.itemView.context is ProfileMedalActivity) {
                // Both branches below overwrite this visibility again, so the owner check decides
                // it.
                holder.medalImageShowbg.visibility = View.VISIBLE
                if (UserManager.isCurrentUser(userId)) {
                    holder.medalImageDelete.visibility = View.VISIBLE
                    holder.medalImageShowbg.visibility = View.VISIBLE
                } else {
                    holder.medalImageDelete.visibility = View.INVISIBLE
                    holder.medalImageShowbg.visibility = View.INVISIBLE
                }
            } else {
                holder.medalImageShowbg.visibility = View.GONE
                holder.medalImageDelete.visibility = View.INVISIBLE
            }

            // A filled slot hides the add control and background in every context.
            holder.medalAddImageCenter.visibility = View.GONE
            holder.itemBackground.visibility = View.GONE
        }
        Logger2.log(TAG, "onBindData imgUrl:${model.imgUrl}")

        // Listeners are set again on each bind, so a recycled view reports the holder and model of
        // its latest bind.
        holder.medalImageShow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onMedalClick(holder, model)
            }
        })

        holder.medalImageDelete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onMedalClick(holder, model)
            }
        })
    }

    /**
     * Each view is bound by id from the item_profile_medal layout.
     */
    class MedalViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val medalImageShow: AppCompatImageView by bindView(R.id.item_profile_medal_show)
        val medalImageDelete: AppCompatImageView by bindView(R.id.item_profile_medal_delete)
        val medalImageShowbg: AppCompatImageView by bindView(R.id.item_profile_medal_show_bg)
        val medalAddImageCenter: FrameLayout by bindView(R.id.item_medal_add_img)
        val medalAddImage: FrameLayout by bindView(R.id.item_medal_add_img)
        val medalLayout: FrameLayout by bindView(R.id.item_layout)
        val itemBackground: FrameLayout by bindView(R.id.item_profile_medal_tv_bg)
    }

    interface OnMedalClickListener {
        fun onMedalClick(holder: MedalViewHolder, model: MedalDataEntity)
    }

}
