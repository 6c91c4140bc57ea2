/*
 * Shows a single square cover image and tracks whether it has been replaced. setData records the
 * starting cover as both the current and the old path. showPhotoCover swaps in a new path, hides
 * the shadow and shows the change icon, while restoreOldCover reverses all three. Clicks on either
 * photo icon forward the changed flag to the CoverInteraction set by the fragment, and
 * getCoverPath emits the current path.
 */
package com.lorrenia.quasato.publish.edit.cover

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.PublishRecordBean
import io.reactivex.Observable

open class SoloCoverView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), CollabCoverView {
    /**
     * True between showPhotoCover and restoreOldCover; it is passed as canReset on clicks and
     * returned by isShowBackToOldCover.
     */
    var mIsCoverChanged = false

    val mIvCover: ImageView by bindView(R.id.iv_cover)
    val mIvGetPhoto by bindView<ImageView>(R.id.iv_get_photo)
    val mIvAddPhoto by bindView<ImageView>(R.id.iv_add_photo)
    val mIvCoverShadow by bindView<ImageView>(R.id.iv_cover_shadow)
    val mIvCoverShadowLeft by bindView<ImageView>(R.id.iv_cover_shadow_left)
    val mIvCoverShadowRight by bindView<ImageView>(R.id.iv_cover_shadow_right)

    // The bound views must be declared before this block, which already uses them.
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_edit_solo_record_cover, this, true)
        bindClickListeners()
    }

    var mPublishRecordBean: PublishRecordBean? = null
    var mPathPhoto: String? = null
    /**
     * The cover from setData, used by restoreOldCover.
     */
    var mOldPathPhoto: String? = null
    var mCoverInteraction: CoverInteraction? = null

    override fun setData(recordBean: PublishRecordBean?) {
        mPublishRecordBean = recordBean
        mPathPhoto = mPublishRecordBean?.coverImage ?: null
        mOldPathPhoto = mPathPhoto
        loadCover(mOldPathPhoto, R.drawable.song_place_holder)
    }

    private fun bindClickListeners() {
        // Both icons behave the same; after a show or a restore only one of them is visible.
        mIvAddPhoto.setOnClickListener {
            mCoverInteraction?.onPickPhotoClicked(mIsCoverChanged)
        }
        mIvGetPhoto.setOnClickListener {
            mCoverInteraction?.onPickPhotoClicked(mIsCoverChanged)
        }
    }


    override fun showPhotoCover(path: String?) {
        mPathPhoto = path
        loadCover(path, R.drawable.song_place_holder)
        mIsCoverChanged = true
        mIvAddPhoto.visibility = View.GONE
        mIvGetPhoto.visibility = View.VISIBLE
        hideCoverShadow()
    }

    open fun showCoverShadow() {
        mIvCoverShadow.visibility = View.VISIBLE
        mIvCoverShadowLeft.visibility = View.VISIBLE
        mIvCoverShadowRight.visibility = View.VISIBLE
    }

    open fun hideCoverShadow() {
        mIvCoverShadow.visibility = View.GONE
        mIvCoverShadowLeft.visibility = View.GONE
        mIvCoverShadowRight.visibility = View.GONE
    }

    override fun restoreOldCover() {
        mPathPhoto = mOldPathPhoto
        loadCover(mPathPhoto, R.drawable.song_place_holder)
        mIsCoverChanged = false
        mIvAddPhoto.visibility = View.VISIBLE
        mIvGetPhoto.visibility = View.GONE
        showCoverShadow()
    }

    override fun isShowBackToOldCover(): Boolean {
        return mIsCoverChanged
    }

    /**
     * Emits the current path once, or an error if it is null or empty, for example for a record
     * with no coverImage that was never replaced.
     */
    override fun getCoverPath(): Observable<String> {
        val oldPath = mPathPhoto
        if (oldPath.isNullOrEmpty()) {
            return Observable.error(IllegalStateException("solo cover path is null or empty"))
        }
        return Observable.just(oldPath)
    }

    /**
     * Shows defaultIcon while loading and crops the image to fill mIvCover.
     */
    fun loadCover(url: String?, defaultIcon: Int) {
        ImageLoader2.with(this)
            .load(url)
            .placeholder(defaultIcon)
            .centerCrop()
            .into(mIvCover)
    }

    override fun setInteraction(interaction: CoverInteraction?) {
        mCoverInteraction = interaction
    }
}
