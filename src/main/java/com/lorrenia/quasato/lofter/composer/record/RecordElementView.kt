/*
 * Shows one draft's recording as a row. setData fills the text views, picks a cover view class
 * from draftAudio, shows two avatars for collab modes, and inserts the cover view into rlImage.
 * Each non-null setData removes the previous cover view before creating a new one, so repeated
 * calls do not stack views. Clicks on rlImage and the cover view's pick-photo action both reach
 * coverClickListener. setCoverUrl, release, isCoverReady and getCoverPath act on whichever cover
 * view the last setData created, and fall back to no-ops or defaults before one exists.
 */
package com.lorrenia.quasato.lofter.composer.record

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.lofter.composer.base.ComposerItemView
import com.lorrenia.quasato.publish.edit.cover.CollabCoverLayout
import com.lorrenia.quasato.publish.edit.cover.CollabCoverView
import com.lorrenia.quasato.publish.edit.cover.CoverInteraction
import com.lorrenia.quasato.publish.edit.cover.SoloCoverView
import com.lorrenia.quasato.publish.edit.cover.StartCollabCoverView
import com.lorrenia.quasato.publish.edit.cover.VideoCoverView
import com.lorrenia.quasato.user.UserManager
import io.reactivex.Observable

class RecordElementView : RelativeLayout, ComposerItemView<ComposerDraft> {
    val rlImage by bindView<RelativeLayout>(R.id.rl_cover)
    val tvSongName by bindView<TextView>(R.id.tv_song_name)
    val tvScore by bindView<TextView>(R.id.tv_score)
    val tvDuration by bindView<TextView>(R.id.tv_duration)
    val llAvatar by bindView<LinearLayout>(R.id.ll_avatar)
    val inviteAvatar by bindView<AvatarView>(R.id.item_invite_avatar)
    val joinAvatar by bindView<AvatarView>(R.id.item_join_avatar)

    /**
     * Stays null until setData receives a non-null item.
     */
    var mICoverView: CollabCoverView? = null
    private var coverClickListener: CoverClickListener? = null

    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val inflater = LayoutInflater.from(context)
        // The layout is attached to this view, which is what makes the bound child views above
        // resolvable.
        inflater.inflate(R.layout.layout_record_element_view, this, true)
    }

    override fun setData(item: ComposerDraft?) {
        if (item == null) {
            // A null item only hides the row; the existing cover view and its state are kept.
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            // The song name text comes from draftContent, and the duration text below comes from
            // draftCover.
            tvSongName.setText(item.draftContent)
            // The tag is shown only when it is non-null and contains the letter A; for example
            // "A+" is shown and "B" is hidden.
            if (item.draftTag != null && item.draftTag!!.contains("A")) {
                tvScore.setText(item.draftTag)
                tvScore.setVisibility(View.VISIBLE)

            } else {
                tvScore.setVisibility(View.GONE)
            }
            tvDuration.setText(item.draftCover)
            // A new listener is set on every call, and it reads coverClickListener at click time.
            rlImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (coverClickListener != null) {
                        coverClickListener!!.onClick()
                    }
                }
            })
            (mICoverView as? View)?.let { rlImage.removeView(it) }
            // 根据录制类型选择封面视图
            when (item.draftAudio) {
                "audio_collab_join" -> mICoverView = CollabCoverLayout(context)
                "audio_collab_invite" -> mICoverView = StartCollabCoverView(context)
                "video_native", "video_freestyle", "video_collab_invite", "video_collab_join", "hook" -> mICoverView = VideoCoverView(context)
                else -> mICoverView = SoloCoverView(context)
            }

            // 合唱显示双方头像
            when (item.draftAudio) {
                "audio_collab_join", "video_collab_join"   -> {
                    // Join modes show the record's starting user as the inviter and the current
                    // user as the joiner.
                    llAvatar.setVisibility(View.VISIBLE)
                    inviteAvatar.loadAvatar(item.record?.startRecordingUserAvatar)
                    joinAvatar.loadAvatar(UserManager.getCurrentUser()?.avatar)
                }
                "audio_collab_invite", "video_collab_invite" -> {
                    // Invite modes show the current user as the inviter and fill the joiner slot
                    // with a placeholder image.
                    llAvatar.setVisibility(View.VISIBLE)
                    inviteAvatar.loadAvatar(UserManager.getCurrentUser()?.avatar)
                    joinAvatar.loadImage(R.drawable.singer_place_holder)
                }
                else -> {
                    llAvatar.setVisibility(View.GONE)
                }
            }

            // item.record may be null, and it is passed on as is.
            mICoverView?.setData(item.record)
            // The isCover flag is ignored; every pick-photo request becomes a plain cover click.
            mICoverView?.setInteraction(object : CoverInteraction {
                override fun onPickPhotoClicked(isCover: Boolean) {
                    coverClickListener?.onClick()
                }

            })
            // mICoverView is non-null here because every branch of the earlier when assigns it.
            // The cast requires each cover class to be a View. The cover fills rlImage.
            rlImage.addView(mICoverView as View, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
    }

    fun getCoverClickListener(): CoverClickListener? = coverClickListener

    fun setCoverClickListener(coverClickListener: CoverClickListener?) {
        this.coverClickListener = coverClickListener
    }

    fun setCoverUrl(coverUrl: String) {
        mICoverView?.showPhotoCover(coverUrl)
    }

    fun onCoverClick() {

    }

    override fun clear() {
    }

    /**
     * Matches ComposerDraft.type.
     */
    fun getType(): Int = 6

    fun release() {
        // Does nothing if setData has not yet created a cover view.
        mICoverView?.restoreOldCover()
    }

    /**
     * True only when the cover view reports isShowBackToOldCover; false when there is no cover
     * view.
     */
    val isCoverReady: Boolean
        get() = mICoverView?.isShowBackToOldCover() ?: false

    fun getCoverPath(): Observable<String> {
        // Without a cover view, subscribers receive an IllegalStateException through onError
        // instead of getting null.
        return mICoverView?.getCoverPath() ?: Observable.error(IllegalStateException(" mICoverView is null"))
    }

    interface CoverClickListener {
        fun onClick()
    }
}
