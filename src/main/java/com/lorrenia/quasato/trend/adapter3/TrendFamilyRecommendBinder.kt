/*
 * Builds and binds the recommended-user cards of a family feed list and reports clicks and delayed
 * exposure to an optional listener. The a(viewGroup) method inflates a card into a
 * FamilyRecommendHolder, and a(holder, model) fills it. That fill shows either a reason text or,
 * for category 30, a role and title row, then sets the follow button from the follow flag.
 * bindView only starts exposure tracking, which schedules a main-thread task per holder and
 * reports the item once if it is still attached after a delay. Tracking calls get an index map
 * built from the holder's current adapter position.
 */
package com.lorrenia.quasato.trend.adapter3

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.common.view.recyclerview.trace.TraceComponent
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.familyinterface.bean.FamilyRecommendUser
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class TrendFamilyRecommendBinder : TraceComponent<TrendFamilyRecommendBinder.FamilyRecommendHolder, FamilyRecommendUser>() {

    /**
     * When null, every click and tracking callback in this binder is skipped.
     */
    var listener: FamilyRecommendListener? = null

    /**
     * Inflates with attachToRoot false so the parent supplies layout params without adding the
     * view.
     */
    override fun a(viewGroup: ViewGroup): FamilyRecommendHolder {
        return FamilyRecommendHolder(
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_trend_family_user_recommend, viewGroup, false)
        )
    }

    override fun a(holder: FamilyRecommendHolder, model: FamilyRecommendUser) {
        holder.mImgAvatar.showVerified(model.familyMember?.user?.verifiedInfo?.verifiedType)
        holder.mImgAvatar.loadAvatar(model.familyMember?.user?.avatar)
        holder.mTvName.setText(model.familyMember?.user?.stageName)
        holder.mTvName.setOnClickListener {
            listener?.onUserClick(model.familyMember?.user?.userID)
        }
        holder.mImgDelete.setOnClickListener {
            listener?.onDeleteClick(model.familyMember?.user?.userID)
        }
        // A follow click sends both the follow action and a tracking map taken at click time.
        holder.mBtnFollow.listener = object : QuasaToButton.ClickListener {
            override fun onClick(view: View) {
                listener?.onFollowClick(model.familyMember?.user?.userID)
                listener?.onFollowTracked(buildExposureParams(holder, model))
            }
        }
        // Any category other than 30, including null, shows the reason text and hides the role
        // row.
        if (model.category == null || model.category != 30) {
            holder.mTvReason.visibility = View.VISIBLE
            holder.llRole.visibility = View.GONE
            holder.mTvReason.text = model.desc
        } else {
            holder.llRole.visibility = View.VISIBLE
            holder.mTvReason.visibility = View.GONE
            // Only owner, admin and elder roles show their name; any other or null role hides the
            // position label.
            if (model.familyMember?.role?.isOwner() == true ||
                model.familyMember?.role?.isAdmin() == true ||
                model.familyMember?.role?.isElder() == true
            ) {
                holder.tvPosition.text = model.familyMember?.role?.name
                holder.tvPosition.visibility = View.VISIBLE
            } else {
                holder.tvPosition.visibility = View.GONE
            }
            // The safe-call chain gives null when any link is missing, which fails the == false
            // test and hides the title.
            if (model.familyMember?.title?.titleName?.isNullOrEmpty() == false) {
                // A title id of 0 hides the title even when the name is non-empty.
                if (model.familyMember?.title?.titleId == 0) {
                    holder.txtTitle.visibility = View.GONE
                } else {
                    holder.txtTitle.visibility = View.VISIBLE
                    holder.txtTitle.setText(model.familyMember?.title?.titleName)
                }
            } else {
                holder.txtTitle.visibility = View.GONE
            }
        }

        holder.mImgAvatar.setOnClickListener {
            listener?.onUserClick(model.familyMember?.user?.userID)
            listener?.onAvatarTracked(buildExposureParams(holder, model))
        }
        // A null isFollowed matches neither branch, so the button keeps the text and clickability
        // from the previous bind of this recycled holder.
        holder.mBtnFollow.style = QuasaToButton.Style.gray
        if (model.familyMember?.user?.isFollowed == true) {
            holder.mBtnFollow.setText(ResourceUtils.getString(R.string.FOLLOWING))
            holder.mBtnFollow.setClickAble(false)
        } else if (model.familyMember?.user?.isFollowed == false) {
            holder.mBtnFollow.setText(ResourceUtils.getString(R.string.FOLLOW))
            holder.mBtnFollow.setClickAble(true)
        }
    }

    /**
     * Sets no view content; it only hands the pair to exposure tracking.
     */
    override fun bindView(h: FamilyRecommendHolder, d: FamilyRecommendUser) {
        trackExposure(h, d)
    }

    private fun trackExposure(h: FamilyRecommendHolder, d: FamilyRecommendUser) {
        // Once setShow(true) has run for this model, it is never reported again.
        if (d.isShow()) return

        val size = IntArray(2)
        h.itemView.getLocationInWindow(size)
        val height = h.itemView.height
        if (size[1] >= ScreenUtils2.getVisibleTop() && size[1] + height >= ScreenUtils2.getVisibleBottom()) {
            return
        }

        // Cancelling the holder's earlier task keeps a re-bound holder from reporting twice.
        cancelPendingExposure(h, "onViewVisible")

        // report the exposure only if the item is still attached after the configured delay
        h.disposable = AndroidSchedulers.mainThread().scheduleDirect({
            // NO_POSITION means the holder no longer maps to an adapter item, so nothing is
            // reported.
            if (isViewAttached(h) && h.adapterPosition != RecyclerView.NO_POSITION) {
                d.setShow(true)
                listener?.onItemExposed(buildExposureParams(h, d))
            }
        }, AppPreferences.popularShowLogDuration, TimeUnit.MILLISECONDS)
    }

    /**
     * Disposes only a task still pending and clears the field so the next schedule starts fresh.
     */
    private fun cancelPendingExposure(h: FamilyRecommendHolder, reason: String) {
        if (h.disposable?.isDisposed == false) {
            h.disposable?.dispose()
            h.disposable = null
        }
    }

    /**
     * isAttachedToWindow exists from API 19; older devices fall back to the view having a parent.
     */
    private fun isViewAttached(h: FamilyRecommendHolder): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            h.itemView.isAttachedToWindow
        } else {
            h.itemView.parent != null
        }
    }

    /**
     * Both keys carry the same adapter position read at call time, e.g. {index=3,
     * data_source_index=3} for the fourth item.
     */
    private fun buildExposureParams(h: FamilyRecommendHolder, d: FamilyRecommendUser): Map<String, Any> {
        val params = ArrayMap<String, Any>()
        val adapterPosition = h.adapterPosition
        params.put("index", adapterPosition)
        params.put("data_source_index", adapterPosition)
        return params
    }

    interface FamilyRecommendListener {
        fun onUserClick(userId: String?)

        fun onDeleteClick(userId: String?)

        fun onFollowClick(userId: String?)

        fun onAvatarTracked(params: Map<String, Any>)

        fun onFollowTracked(params: Map<String, Any>)

        fun onItemExposed(params: Map<String, Any>)

    }

    class FamilyRecommendHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mImgAvatar: AvatarView by bindView(R.id.item_recommend_card_avatar)
        val mImgDelete: AppCompatImageView by bindView(R.id.item_recommend_card_delete)
        val mBtnFollow: QuasaToButton by bindView(R.id.item_recommend_card_follow)
        val mTvName: AppCompatTextView by bindView(R.id.item_recommend_card_username)
        val mTvReason: AppCompatTextView by bindView(R.id.item_recommend_card_reason)
        val tvPosition: TextView by bindView(R.id.txt_position)
        val txtTitle: TextView by bindView(R.id.txt_title)
        val llRole: View by bindView(R.id.ll_role)

        /**
         * Holds this holder's pending exposure task so it can be cancelled when the holder is
         * bound again.
         */
        var disposable: Disposable? = null
    }
}
