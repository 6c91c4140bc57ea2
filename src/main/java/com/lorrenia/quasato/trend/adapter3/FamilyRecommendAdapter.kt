/*
 * Renders a recommended-family card: bindData takes up to five member avatars from the model,
 * loads them as one bitmap into a Glide target held by the holder, and sets up a follow-all
 * button. onViewVisible schedules a delayed, one-time show report. Between binds the holder keeps
 * the pending timer and the current image target, and the model's showFolled and isShow flags
 * carry button and reporting state. Clicks and show reports both pass a position-only tracking map
 * to the listener.
 */
package com.lorrenia.quasato.trend.adapter3

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.common.view.recyclerview.component.ItemComponent
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.familyinterface.bean.FamilyRecommendUser
import com.lorrenia.quasato.trend.bean.TrendRecommendFamilyViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class FamilyRecommendAdapter : ItemComponent<TrendRecommendFamilyViewModel, FamilyRecommendAdapter.FamilyRecommendViewHolder>() {

    var listener: FamilyRecommendListener? = null

    override fun createViewHolder(viewGroup: ViewGroup): FamilyRecommendViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        val view = inflater.inflate(R.layout.item_trend_family_all_user_recommend, viewGroup, false)
        return FamilyRecommendViewHolder(view)
    }

    override fun bindData(holder: FamilyRecommendViewHolder, model: TrendRecommendFamilyViewModel) {
        val avatars = mutableListOf<Any>()
        // Caps the count at five, and a null users list gives zero, so eight users yield five
        // avatars and none yield an empty list.
        val max = if ((model.users?.size ?: 0) > 5) 5 else (model.users?.size ?: 0)
        model.users?.take(max)?.forEach {
            // Each user is cast to FamilyRecommendUser; a missing member, user or avatar still
            // adds an entry, as an empty string.
            val familyMember = (it as FamilyRecommendUser).familyMember
            avatars.add(familyMember?.user?.avatar ?: "")
        }
        // Clearing the previous target cancels its load, so a slower request from an earlier bind
        // of this recycled holder cannot paint a stale bitmap into the row.
        holder.avatarTarget?.let { Glide.with(App.INSTANCE).clear(it) }
        val avatarTarget = AvatarImageTarget(holder,200,200)
        holder.avatarTarget = avatarTarget
        // A single avatar is loaded as itself; for any other count, including zero, the list
        // itself is handed to the loader as the load model.
        ImageLoader2.with(App.INSTANCE).asBitmap()
            .load(if (avatars.size == 1) avatars.get(0) else avatars)
            .into(avatarTarget)

        // The style is set again on every bind because holders are reused across models.
        holder.mBtnFollow.style = QuasaToButton.Style.gray
        // Once a click has set showFolled, any later bind of this model shows FOLLOWING with the
        // button not clickable.
        if (model.showFolled) {
            holder.mBtnFollow.setText(ResourceUtils.getString(R.string.FOLLOWING))
            holder.mBtnFollow.setClickAble(false)
        } else {
            holder.mBtnFollow.setText(ResourceUtils.getString(R.string.FOLLOW_ALL))
            holder.mBtnFollow.setClickAble(true)
        }
        // The listener is replaced on each bind so it captures the current model and holder. The
        // click sets the flag before notifying, but it does not change the button's text itself;
        // only the next bind does.
        holder.mBtnFollow.listener = object : QuasaToButton.ClickListener {
            override fun onClick(view: View) {
                model.showFolled = true
                listener?.onFollowClick(model)
                listener?.onFollowTrack(buildTrackParams(holder, model))
            }

        }
    }

    override fun onViewVisible(holder: FamilyRecommendViewHolder, model: TrendRecommendFamilyViewModel) {
        // A model already reported as shown is never scheduled again.
        if (model.isShow) return
        val location = IntArray(2)
        holder.itemView.getLocationInWindow(location)
        val height = holder.itemView.height
        val top = location[1]
        // The item passes when its top lies above the screen height or its bottom lies above the
        // display height. For example, a top of 1500 on a 2000-pixel screen passes. The report
        // delay comes from popularShowLogDuration2, in milliseconds.
        if (top < ScreenUtils2.getScreenHeight() || top + height < ScreenUtils2.getDisplayHeight()) {
            // Cancels any pending timer first, so each holder has at most one scheduled report.
            disposeTimer(holder, "onViewVisible")
            // Reported as shown only if the item is still attached after the delay
            holder.disposable = AndroidSchedulers.mainThread().scheduleDirect({
                // The position check rejects a holder whose item was removed from the adapter
                // during the delay.
                if (isHolderAttached(holder) && holder.adapterPosition != RecyclerView.NO_POSITION) {
                    model.isShow = true
                    listener?.onItemShow(buildTrackParams(holder, model))
                }
            }, AppPreferences.instance.popularShowLogDuration2.toLong(), TimeUnit.MILLISECONDS)
        }
    }


    /**
     * Besides the views, the holder keeps the pending show timer and the image target of its
     * latest bind.
     */
    class FamilyRecommendViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mImgAvatar: ImageView by bindView(R.id.item_recommend_card_avatar)
        val mBtnFollow: QuasaToButton by bindView(R.id.item_recommend_card_follow)
        var disposable: Disposable? = null
        var avatarTarget: AvatarImageTarget? = null
    }

    /**
     * Writes the decoded bitmap into the holder's avatar view; onLoadCleared leaves the current
     * image in place.
     */
    class AvatarImageTarget(private val holder: FamilyRecommendViewHolder, width: Int, height: Int) : CustomTarget<Bitmap>(width, height) {
        override fun onLoadCleared(placeholder: Drawable?) {
        }

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            holder.mImgAvatar.setImageBitmap(resource)
        }
    }

    interface FamilyRecommendListener {
        fun onFollowClick(familyRecommendModel: TrendRecommendFamilyViewModel)
        fun onItemShow(params: Map<String, Any?>)
        fun onFollowTrack(params: Map<String, Any?>)
    }


    /**
     * On API 19 and above this asks the view directly; older versions treat having a parent as
     * being attached.
     */
    private fun isHolderAttached(holder: FamilyRecommendViewHolder): Boolean {
        return if (Build.VERSION.SDK_INT >= 19) {
            holder.itemView.isAttachedToWindow
        } else {
            holder.itemView.parent != null
        }
    }

    /**
     * Disposes a live timer and clears the field; a timer that is already disposed stays
     * referenced.
     */
    private fun disposeTimer(holder: FamilyRecommendViewHolder, from: String) {
        if (holder.disposable != null && !holder.disposable!!.isDisposed) {
            holder.disposable?.dispose()
            holder.disposable = null
        }
    }

    /**
     * Both keys hold the adapter position, which is RecyclerView.NO_POSITION when the holder is no
     * longer bound to an item.
     */
    private fun buildTrackParams(holder: FamilyRecommendViewHolder, model: TrendRecommendFamilyViewModel): Map<String, Any?> {
        val params = ArrayMap<String, Any?>()
        params.put("index", holder.adapterPosition)
        params.put("data_source_index", holder.adapterPosition)
        return params
    }
}
