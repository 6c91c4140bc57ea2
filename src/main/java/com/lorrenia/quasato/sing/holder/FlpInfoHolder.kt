/*
 * Fills one recycler row from an FLPInfo item: a square cover image, up to three avatars, a type
 * label and icon, a count, the item name and an optional reason banner. Each bind first hides the
 * second and third avatars, so a recycled row never keeps extra avatars from its previous item. It
 * then branches on model.type to fill the type-specific views. The cover is reloaded only when its
 * URL changes or is empty, which relies on coverUrl holding the last URL this holder loaded.
 */
package com.lorrenia.quasato.sing.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.toDisplayString
import com.lorrenia.framework.view.AspectFrameLayout
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.glidesdk.options.UrlWidthOptions
import com.lorrenia.quasato.R
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.sing.bean.FLPInfo

import io.reactivex.disposables.Disposable

class FlpInfoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var disposable: Disposable? = null
    /**
     * Last cover URL loaded into ivRecordingCover by this holder, kept across binds so rebinding
     * the same item skips a redundant image request.
     */
    private var coverUrl: String = ""

    val imgUserIcon1 by bindView<AvatarView>(R.id.img_user_icon1)
    val imgUserIcon2 by bindView<AvatarView>(R.id.img_user_icon2)
    val imgUserIcon3 by bindView<AvatarView>(R.id.img_user_icon3)
    private val txtSongName by bindView<TextView>(R.id.txt_song_name)
    val ivRecordingCover by bindView<ImageView>(R.id.img_recording_cover)
    private val ivPeople by bindView<ImageView>(R.id.iv_people)
    private val txtPeopleNum by bindView<TextView>(R.id.tv_like_num)
    private val tvFpl by bindView<TextView>(R.id.tv_fpl)
    private val ivTypeIcon by bindView<ImageView>(R.id.iv_type_icon)
    val musicParent by bindView<View>(R.id.layout_music_parent)
    val mLytCoverInner by bindView<AspectFrameLayout>(R.id.lyt_inner)
    private val rlReason by bindView<View>(R.id.fl_reason)
    private val tlReason by bindView<TextView>(R.id.tv_reason)

    fun bind(model: FLPInfo) {
        // Forces the cover container to ratio 1f on every bind, whatever the item type.
        mLytCoverInner.setAspectRatio(1f)
        // Reloads when the URL differs or is still empty. Rebinding "a.jpg" after "a.jpg" skips
        // the load. A null model URL differs from any non-empty stored URL, gets stored as "" and
        // is loaded, and an empty stored URL then reloads on every later bind.
        if (this.coverUrl != model.coverUrl || this.coverUrl.isEmpty()) {
            this.coverUrl = model.coverUrl ?: ""
            // The same placeholder drawable serves as both placeholder and error image, so a
            // failed or empty URL looks like a loading cover.
            ImageLoader2.with(CommonUtils.getContext()).load(this.coverUrl)
                    .set(UrlWidthOptions.urlWidthOption, UrlWidthOptions.calculateWidth(App.INSTANCE, 2))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .placeholder(R.drawable.trend_song_cover_place_holder)
                    .error(R.drawable.trend_song_cover_place_holder)
                    .into(ivRecordingCover)
        }
        imgUserIcon2.visibility = View.GONE
        imgUserIcon3.visibility = View.GONE
        // Only "party", "live" and "family" set the type views. Any other type leaves ivPeople,
        // the count, the label, the type icon and the first avatar as the previous item left them.
        when (model?.type) {
            "party" -> {
                ivPeople.visibility = View.VISIBLE
                // A null onlineNum is shown as 0.
                txtPeopleNum.text = (model.onlineNum ?: 0).toDisplayString()
                tvFpl.text = ResourceUtils.getString(R.string.tab_name_party)
                ivTypeIcon.setImageResource(R.drawable.ic_sing_live)
                imgUserIcon1.load(model.photos?.firstOrNull())
            }
            "live" -> {
                ivPeople.visibility = View.VISIBLE
                txtPeopleNum.text = (model.onlineNum ?: 0).toDisplayString()
                tvFpl.text = ResourceUtils.getString(R.string.sing_live)
                ivTypeIcon.setImageResource(R.drawable.ic_sing_live)
                imgUserIcon1.load(model.photos?.firstOrNull())
            }
            "family" -> {
                tvFpl.text = ResourceUtils.getString(R.string.notification_subtype_family)
                // Shows members over capacity. memberNum 12 and maxMemberNum 50 give "12/50", each
                // side formatted through toDisplayString, and a null on either side becomes 0.
                txtPeopleNum.text = StringBuffer().append("${(model.memberNum ?: 0).toDisplayString()}/${(model.maxMemberNum
                        ?: 0).toDisplayString()}").toString() //成员数
                ivTypeIcon.setImageResource(R.drawable.icon_sing_family)
                imgUserIcon1.load(model.photos?.firstOrNull())
                // The second avatar appears only with at least two photos and the third only with
                // at least three. With two photos, icons 1 and 2 are filled and icon 3 stays
                // hidden from the reset above.
                if ((model.photos?.size ?: 0) > 1) {
                    imgUserIcon2.load(model.photos?.get(1))
                    imgUserIcon2.visibility = View.VISIBLE
                }
                if ((model.photos?.size ?: 0) > 2) {
                    imgUserIcon3.load(model.photos?.get(2))
                    imgUserIcon3.visibility = View.VISIBLE
                }
            }
            else -> {
            }
        }
        txtSongName.text = model.name
        // A null or empty reason hides the banner and leaves the old reason text in place.
        if (model.rReason.isNullOrEmpty()) {
            rlReason.visibility = View.GONE
        } else {
            tlReason.text = model.rReason
            rlReason.visibility = View.VISIBLE
        }
    }
}
