/*
 * Renders one ranked room entry: a rounded cover in a border frame, an index badge, a level icon,
 * and the room's name, id and score. Construction inflates the layout, then resizes the cover,
 * border, level icon and badge from XML attributes. bindRoom later fills the texts and starts the
 * image loads, using one placeholder request built at construction as the thumbnail for every
 * cover.
 */
package com.lorrenia.ktvlib.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.bumptech.glide.RequestBuilder
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.ktv.bean.feed.PartyRankTopRoomBean
import org.jetbrains.anko.backgroundResource

class PartyTopRoomItemHeadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Child views bound by id from the layout inflated in init, so that inflate must run before
     * any of them is used.
     */
    private val mCoverLay by bindView<View>(R.id.img_room_cover_container)
    private val mCoverImg by bindView<ImageView>(R.id.img_room_cover)
    private val mCoverBorderImg by bindView<ImageView>(R.id.img_room_cover_border)
    private val mRoomLevelImg by bindView<ImageView>(R.id.rank_room_level)
    private val mRoomIndexTxv by bindView<TextView>(R.id.rank_index_tv)
    private val mRoomNameTxv by bindView<TextView>(R.id.rank_room_name)
    private val mRoomIdTxv by bindView<TextView>(R.id.rank_room_id)
    private val mRoomStarLinghtTxv by bindView<TextView>(R.id.rank_room_starlinght)


    /**
     * Placeholder with the same center crop and 4dp corners as the real cover, so the thumbnail
     * shown while loading matches the final shape.
     */
    private val coverRequest: RequestBuilder<Drawable> = ImageLoader2.with(context)
            .load(R.drawable.place_holder_ktv_room_small_cover)
            .transform(CenterCrop(), RoundedCorners(DensityUtils.dip2px(4f)))


    init {
        LayoutInflater.from(context).inflate(R.layout.party_top_room_item_head_view, this, true)

        // Every attribute is copied into a local before recycle(), and each falls back to a dp
        // default, such as a 60dp cover placed 40dp from the top.
        context.obtainStyledAttributes(attrs, R.styleable.PartyTopRoomItemHeadView).let {
            val coverSize = it.getDimension(R.styleable.PartyTopRoomItemHeadView_cover_size, DensityUtils.dip2px(60f).toFloat())
            val coverTopMargin = it.getDimension(R.styleable.PartyTopRoomItemHeadView_cover_top_margin, DensityUtils.dip2px(40f).toFloat())
            val levelIconSize = it.getDimension(R.styleable.PartyTopRoomItemHeadView_room_level_icon_size, DensityUtils.dip2px(16f).toFloat())
            val itemIndexSize = it.getDimension(R.styleable.PartyTopRoomItemHeadView_item_index_size, DensityUtils.dip2px(24f).toFloat())
            // This is 0 when the attribute is absent; assigned at the end, that clears the badge
            // background.
            val itemIndexResId = it.getResourceId(R.styleable.PartyTopRoomItemHeadView_item_index_src, 0)
            val itemIndexTopMargin = it.getDimension(R.styleable.PartyTopRoomItemHeadView_item_index_top_margin, DensityUtils.dip2px(88f).toFloat())
            val itemIndexBottomMargin = it.getDimension(R.styleable.PartyTopRoomItemHeadView_item_index_bottom_margin, DensityUtils.dip2px(5f).toFloat())
            it.recycle()

            // Each view has its own try block. If a view's params are not MarginLayoutParams, the
            // cast failure is only printed, that view keeps its XML size, and the rest are still
            // resized. The container and border get 4dp more than the cover, so 60dp gives 64dp.
            try {
                val lp = mCoverLay.layoutParams as MarginLayoutParams
                lp.width = (coverSize + DensityUtils.dip2px(4f)).toInt()
                lp.height = (coverSize + DensityUtils.dip2px(4f)).toInt()
                lp.topMargin = coverTopMargin.toInt()
                mCoverLay.layoutParams = lp
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                val lp = mCoverImg.layoutParams as MarginLayoutParams
                lp.height = coverSize.toInt()
                lp.width = coverSize.toInt()
                mCoverImg.layoutParams = lp
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                val lp = mCoverBorderImg.layoutParams as MarginLayoutParams
                lp.width = (coverSize + DensityUtils.dip2px(4f)).toInt()
                lp.height = (coverSize + DensityUtils.dip2px(4f)).toInt()
                mCoverBorderImg.layoutParams = lp
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                val lp = mRoomLevelImg.layoutParams as MarginLayoutParams
                lp.width = levelIconSize.toInt()
                lp.height = levelIconSize.toInt()
                mRoomLevelImg.layoutParams = lp
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                // The badge is a square of itemIndexSize with its own top and bottom margins.
                val lp = mRoomIndexTxv.layoutParams as MarginLayoutParams
                lp.width = itemIndexSize.toInt()
                lp.height = itemIndexSize.toInt()
                lp.topMargin = itemIndexTopMargin.toInt()
                lp.bottomMargin = itemIndexBottomMargin.toInt()
                mRoomIndexTxv.layoutParams = lp
            } catch (e: Exception) {
                e.printStackTrace()
            }

            mRoomIndexTxv.backgroundResource = itemIndexResId
        }
    }

    /**
     * When roomInfo is null nothing is touched, so a reused view keeps its previous content.
     */
    fun bindRoom(data: PartyRankTopRoomBean.RoomData, position: Int) {
        data.roomInfo?.let { roomInfo ->
            mRoomNameTxv.text = roomInfo.roomName ?: ""

            // Only levels above zero show the icon; otherwise it is GONE and takes no space.
            if (roomInfo!!.level > 0) {
                mRoomLevelImg.setVisibility(View.VISIBLE)
                // Texts are always updated, but images load only while the context passes the
                // validity check; otherwise the old images stay.
                if (ActivityHelper.checker.isContextValid(context)) {
                    ImageLoader2.with(context).load(roomInfo.levelImageUrl).into(mRoomLevelImg)
                }
            } else {
                mRoomLevelImg.setVisibility(View.GONE)
            }
            mRoomIdTxv.text = ResourceUtils.getString(R.string.party_ranking_room_id, roomInfo!!.index)
            mRoomStarLinghtTxv.text = data.rankScore.toString()

            if (ActivityHelper.checker.isContextValid(context)) {
                // The cover uses the same transform as coverRequest and shows coverRequest as its
                // thumbnail until the real image arrives.
                ImageLoader2.with(context)
                        .load(roomInfo!!.coverImageUrl)
                        .transform(CenterCrop(), RoundedCorners(DensityUtils.dip2px(4f)))
                        .thumbnail(coverRequest)
                        .into(mCoverImg)
                // An exception while starting the border load clears only the background and
                // leaves any earlier image in place.
                if (!TextUtils.isEmpty(roomInfo!!.borderImageUrl)) {
                    try {
                        ImageLoader2.with(context)
                                .asBitmap()
                                .load(roomInfo!!.borderImageUrl)
                                .into(mCoverBorderImg)
                    } catch (e: Exception) {
                        mCoverBorderImg.setBackground(null)
                    }
                } else {
                    // With no border URL both background and image are cleared, so a reused view
                    // does not keep a former room's frame.
                    mCoverBorderImg.setBackground(null)
                    mCoverBorderImg.setImageDrawable(null)
                }
            }
        }

    }

}
