/*
 * Binds a nearby-user card and reports its taps, follow changes and first exposure to an optional
 * listener. Each bind stores the current model as a tag on the item and on its clickable children.
 * The click listeners are set up once per holder in createHolder, and they read the model back
 * from the tag, so a recycled holder acts on the model it is showing now. bindView reports
 * exposure at most once per model, off the main thread. buildParams builds the tracking map that
 * every report and follow change receives.
 */
package com.lorrenia.quasato.trend.adapter3

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.collection.ArrayMap
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.lorrenia.common.view.recyclerview.trace.TraceComponent
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.trend.bean.TrendNearByUserViewModel
import com.lorrenia.quasato.trend.bean.TrendNearbyMusicViewModel
import com.lorrenia.quasato.trend.holder.NearbyUserHolder
import io.reactivex.schedulers.Schedulers

class NearByUserBinder(
        val listener: NearByUserListener? = null,
        private val extraParams: Map<String, Any?>? = null)
    : TraceComponent<NearbyUserHolder, TrendNearByUserViewModel>() {


    override fun a(parent: ViewGroup): NearbyUserHolder {
        return createHolder(parent)
    }

    override fun a(holder: NearbyUserHolder, model: TrendNearByUserViewModel) {
        // These tags must be set on every bind, because the listeners from createHolder find their
        // model only through R.id.key_model.
        holder.itemView.setTag(R.id.key_model, model)
        holder.imgUserIcon.setTag(R.id.key_model, model)
        holder.txtUserName.setTag(R.id.key_model, model)
        holder.tvFollow.setTag(R.id.key_model, model)
        holder.rccList.setTag(R.id.key_model, model)
        holder.userContainer.setTag(R.id.key_model, model)
        holder.bind(model)

    }


    override fun bindView(holder: NearbyUserHolder, model: TrendNearByUserViewModel) {
        // isShow makes exposure one-shot per model, so binding the same model again reports
        // nothing.
        if (model.isShow) return
        val imgLocation = IntArray(2)
        holder.itemView.getLocationInWindow(imgLocation)
        val viewHeight = holder.itemView.height
        val y = imgLocation[1]
        // This is an OR test. With a screen height of 2000 and y = 1500, the first condition alone
        // passes. A negative y, from a view above the window top, also passes it.
        if (y < ScreenUtils2.getScreenHeight() || y + viewHeight < ScreenUtils2.getDisplayHeight()) {
            // The flag is set before the background hop, so a second bind that arrives before the
            // task runs cannot report the model twice.
            model.isShow = true

            // The params are built here on the calling thread, so the index is the adapter
            // position at exposure time, before the task runs on the io scheduler.
            val params = buildParams(holder, model)
            Schedulers.io().scheduleDirect {
                // onExposure runs on an io thread, so an implementation must not touch views.
                listener?.onExposure(params)
                trackMusicList(model.records)
            }
        }
    }

    //用于弹出的dialog
    private fun showUnfollowDialog(context: Context?, model: TrendNearByUserViewModel?, holder: NearbyUserHolder?) {
        if (context == null || model == null || holder == null) return
        // The params are captured when the dialog opens, so onUnfollow receives the index from
        // that moment.
        val params = buildParams(holder, model)
        val userModel = model.user ?: return

        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_profile_unfollow, null)
        val alertDialog = AlertDialog.Builder(context)
                .setView(dialogView)
                .create()
        val avatar = dialogView.findViewById<ImageView>(R.id.avatar)
        ImageLoader2.with(context)
                .load(userModel.avatar)
                .transform(CircleCrop())
                .dontAnimate()
                .into(avatar)
        val title = dialogView.findViewById<TextView>(R.id.text_unfollow_name)
        val format = ResourceUtils.getString(R.string.dialog_unfollow_name_format)
        // stageName is put into the format string and the result is parsed as HTML.
        title.text = Html.fromHtml(String.format(format, userModel.stageName))
        dialogView.findViewById<View>(R.id.btn_unfollow).setOnClickListener {
            // The follow state and the button change first, and only then is the listener told
            // about the unfollow.
            model.user?.isFollowed = false
            holder.tvFollow.setFollow(false)

            listener?.onUnfollow(userModel.userID, params)

            alertDialog.cancel()
        }
        dialogView.findViewById<View>(R.id.btn_cancel).setOnClickListener { alertDialog.cancel() }
        alertDialog.show()
    }

    fun createHolder(parent: ViewGroup): NearbyUserHolder {
        val holder = NearbyUserHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_trend_nearby_user, parent, false))
        // Avatar and container taps both log a "nearby"/"user" event before onAvatarClick. Name
        // taps in the next listener only call onNameClick.
        holder.imgUserIcon.setOnClickListener { v ->
            findModel(v, R.id.key_model)?.let { model ->
                trackUserEvent(holder, model)
                listener?.onAvatarClick(v.context, model.user?.userID)
            }
        }
        holder.userContainer.setOnClickListener { v ->
            findModel(v, R.id.key_model)?.let { model ->
                trackUserEvent(holder, model)
                listener?.onAvatarClick(v.context, model.user?.userID)
            }
        }
        holder.txtUserName.setOnClickListener { v ->
            findModel(v, R.id.key_model)?.let { model ->
                listener?.onNameClick(v.context, model.user?.userID)
            }
        }

        holder.tvFollow.setOnClickListener { v ->
            findModel(v, R.id.key_model)?.let { model ->
                val context = v.context
                val userId = model.user?.userID
                // The return exits only this click lambda, so a model with no user ID does
                // nothing.
                if (context == null || userId == null) return@setOnClickListener
                val params = buildParams(holder, model)
                // A null user or null isFollowed counts as not followed and takes the direct
                // follow path. A followed user must confirm in the dialog before the unfollow.
                if (model.user?.isFollowed ?: false) {
                    this.showUnfollowDialog(context, model, holder)
                } else {
                    model.user?.isFollowed = true
                    holder.tvFollow.setFollow(true)
                    listener?.onFollow(userId, params)
                }
            }
        }
        return holder
    }


    private fun findModel(v: View, i: Int): TrendNearByUserViewModel? {
        // This returns null when the view has no model tag, so a tap before the first bind is
        // ignored.
        return v.getTag(i) as TrendNearByUserViewModel?
    }


    private fun trackMusicList(list: MutableList<TrendNearbyMusicViewModel>?) {
        // Each record is logged with its index within records. A null or empty list logs nothing.
        list?.forEachIndexed { index, model ->
            trackMusicItem(model, index)
        }
    }

    private fun trackMusicItem(model: TrendNearbyMusicViewModel, index: Int) {
        // A missing user, recording or media type is logged as an empty string rather than left
        // out.
        EventLogger.getInstance().logEventWithArgs("nearby", "user", null,
                CollectionUtils.makeMap("user_id", (model.music?.user?.userID ?: ""),
                        "index", index,
                        "recording_id", (model.music?.recording?.id ?: ""),
                        "media_type", (model.music?.recording?.media_type ?: "")
                ))
    }


    private fun trackUserEvent(holder: NearbyUserHolder, model: TrendNearByUserViewModel) {
        EventLogger.getInstance().logEvent("nearby", "user", null, buildParams(holder, model))
    }

    private fun buildParams(holder: NearbyUserHolder, model: TrendNearByUserViewModel?): MutableMap<String, Any?> {
        val params = ArrayMap<String, Any?>()
        // adapterPosition is -1 (NO_POSITION) when the holder is not bound to an adapter position.
        params["index"] = holder.adapterPosition
        model?.tweetId?.let {
            params["sm_id"] = it
        }
        model?.user?.let {
            params["user_id"] = it.userID
        }
        // extraParams are added last, so any "index", "sm_id" or "user_id" key they contain
        // replaces the value computed above.
        this.extraParams?.let {
            params.putAll(it)
        }
        return params
    }

    interface NearByUserListener {

        fun onFollow(userId: String, from: Map<String, Any?>)

        fun onUnfollow(userId: String?, from: Map<String, Any?>)

        fun onExposure(from: Map<String, Any?>)

        fun onAvatarClick(context: Context, userId: String?)

        fun onNameClick(context: Context, userId: String?)
    }
}
