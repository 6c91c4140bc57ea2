/*
 * Binds recommended-user cards in a RecyclerView. It inflates the card layout, then fills the
 * avatar, name, reason and follow button from a RecommendModel, and wires the delete, follow and
 * avatar clicks. Each click first passes the model's targetId to the optional RecommendListener.
 * It then logs through GuideLogger with the current and source page names from StateManager, the
 * model's traceId and the holder's adapter position as "index". bindView logs a one-time show
 * event, and the model's exposed flag is the only state it keeps between binds.
 */
package com.lorrenia.quasato.profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.common.view.recyclerview.trace.TraceComponent
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.user.guide.GuideLogger
import com.lorrenia.quasato.user.model.VerifiedInfoModel

class RecommendBinder : TraceComponent<RecommendBinder.RecommendHolder, RecommendBinder.RecommendModel>() {

    var listener: RecommendListener? = null

    /**
     * The view is inflated with attachToRoot false so that the RecyclerView attaches it itself.
     */
    override fun a(viewGroup: ViewGroup): RecommendHolder {
        return RecommendHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_trend_recommend, viewGroup, false))
    }

    /**
     * Listeners are replaced on every bind and capture this model, so a recycled holder reports
     * the targetId and traceId of the item it now shows.
     */
    override fun a(holder: RecommendHolder, model: RecommendModel) {
        holder.mImgAvatar.setVerifiedType(model.verifiedInfo?.verifiedType)
        holder.mImgAvatar.loadAvatar(model.avatarUrl)
        holder.mTvName.text = model.name
        holder.mTvReason.text = model.reason
        holder.mImgDelete.setOnClickListener {
            listener?.onItemClick(model.targetId)
            val params = ArrayMap<String, Any>()
            // The position is read when the click happens, not at bind time, so the logged index
            // follows later insertions or removals. It is RecyclerView.NO_POSITION (-1) if the
            // holder is no longer attached.
            params["index"] = holder.adapterPosition
            GuideLogger.logCloseClick(model.targetId, StateManager.getInstance().getCurrentPageName(), StateManager.getInstance().getSourcePageName(), model.traceId, params)
        }
        holder.mBtnFollow.listener = (object : QuasaToButton.ClickListener {
            override fun onClick(view: View) {
                // A null listener skips only the callback, and the click is still logged.
                listener?.onFollowClick(model.targetId)
                val params = ArrayMap<String, Any>()
                params["index"] = holder.adapterPosition
                GuideLogger.logFollowClick(model.targetId, StateManager.getInstance().getCurrentPageName(), StateManager.getInstance().getSourcePageName(), model.traceId, params)
            }
        })
        holder.mImgAvatar.setOnClickListener {
            listener?.onAvatarClick(model.targetId)
            val params = ArrayMap<String, Any>()
            params["index"] = holder.adapterPosition
            GuideLogger.logFollowItemClick(model.targetId, StateManager.getInstance().getCurrentPageName(), StateManager.getInstance().getSourcePageName(), model.traceId, params)
        }
        holder.mBtnFollow.style = QuasaToButton.Style.gray
        // Both branches set the text and the clickable state, because a recycled holder may still
        // carry the other state from an earlier item.
        if (model.following) {
            holder.mBtnFollow.setText(ResourceUtils.getString(R.string.FOLLOWING))
            holder.mBtnFollow.setClickAble(false)
        } else if (!model.following) {
            holder.mBtnFollow.setText(ResourceUtils.getString(R.string.FOLLOW))
            holder.mBtnFollow.isClickable = true
        }
    }

    override fun bindView(holder: RecommendHolder, model: RecommendModel) {
        // Each model is reported as shown only once
        if (!model.exposed) {
            // The flag lives on the model rather than the holder, so rebinding the same model,
            // even in another holder, logs nothing more.
            model.exposed = true
            val params = ArrayMap<String, Any>()
            params["index"] = holder.adapterPosition
            GuideLogger.logFollowItemShow(model.targetId, StateManager.getInstance().getCurrentPageName(), StateManager.getInstance().getSourcePageName(), model.traceId, params)
        }
    }

    /**
     * Each view is looked up by id through a bindView delegate.
     */
    class RecommendHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mImgAvatar: AvatarView by bindView(R.id.item_recommend_card_avatar)
        val mImgDelete: AppCompatImageView by bindView(R.id.item_recommend_card_delete)
        val mBtnFollow: QuasaToButton by bindView(R.id.item_recommend_card_follow)
        val mTvName: AppCompatTextView by bindView(R.id.item_recommend_card_username)
        val mTvReason: AppCompatTextView by bindView(R.id.item_recommend_card_reason)
    }

    class RecommendModel {
        @JvmField
        var targetId: String? = null

        @JvmField
        var name: String? = null

        @JvmField
        var avatarUrl: String? = null

        @JvmField
        var verifiedInfo: VerifiedInfoModel? = null

        @JvmField
        var following: Boolean = false

        @JvmField
        var reason: String? = null

        @JvmField
        var highlighted: Boolean = false

        /**
         * Starts false and is set to true by bindView when the first show event is logged.
         */
        @JvmField
        var exposed: Boolean = false

        @JvmField
        var traceId: String? = null
    }

    /**
     * Every callback receives the model's targetId, which may be null.
     */
    interface RecommendListener {
        fun onAvatarClick(targetId: String?)

        fun onFollowClick(targetId: String?)

        fun onItemClick(targetId: String?)
    }
}
