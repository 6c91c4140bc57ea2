/*
 * Binds one live room card per LiveModel: cover image, anchor level icon, border frame, tail-light
 * icons, location, title and online count. Taps on the content view go to the OnLiveClickListener
 * with the model the holder last bound and its current adapter position. onItemClicked logs a room
 * exposure at most once per model, using the model's isShow flag and a check of the card's
 * position in the window. Every image load is skipped when ActivityHelper reports the context
 * destroyed, and visibility is reset on each bind because holders are reused.
 */
package com.lorrenia.livelib.holder

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.lorrenia.framework.App
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.LogBypassBean
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.NetworkUtil
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.livelib.R
import com.lorrenia.livelib.fragment.LiveHallBaseFragment
import com.lorrenia.livelib.utils.LiveTailLightUtils
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder
import com.lorrenia.quasato.general.view.taillight.TailLightView
import com.lorrenia.quasato.live.model.LiveModel

class LiveHallBinder(private val fragment: LiveHallBaseFragment?, private val listener: OnLiveClickListener, private val compactIcons: Boolean) : ItemViewBinder<LiveModel, LiveHallBinder.LiveHallViewHolder>() {
    /**
     * Taken from the fragment in init; null when no fragment was passed.
     */
    private val context: Context?

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): LiveHallViewHolder {
        // Inflating against the parent without attaching gives the root parent-supplied layout
        // params, which the MarginLayoutParams cast in bindContent relies on.
        val contentView = inflater.inflate(R.layout.live_hall_item_22_layout, parent, false)
        return LiveHallViewHolder(contentView, listener)
    }

    override fun bindItem(holder: LiveHallViewHolder, liveModel: LiveModel) {
        bindContent(holder, liveModel)
    }

    /**
     * A null model leaves the holder untouched. The model is stored on the holder first so the
     * click listener reports the item now shown.
     */
    private fun bindContent(holder: LiveHallViewHolder, model: LiveModel?) {
        if (model != null) {
            holder.liveModel = model

            // Without a creator the avatar and level path stay empty and the cover stays null.
            var avatar = ""
            var coverImg: String? = null
            var levelImagePath = ""
            if (model.creator != null) {
                avatar = model.creator.avatar ?: ""
                val anchorLevelModel = model.creator.anchorLevelModel
                if (anchorLevelModel != null) {
                    levelImagePath = anchorLevelModel.levelIconUrl ?: ""
                }
                // Falls back to the avatar when live_photo is empty; for example, an empty
                // live_photo with an avatar URL loads the avatar as the cover.
                coverImg = if (TextUtils.isEmpty(model.live_photo)) avatar else model.live_photo
            }

            // Hidden first so a recycled holder does not keep an earlier room's icon; shown only
            // when isOpenAnchorLevel is true.
            holder.hostLevel.visibility = View.GONE
            if (model.creator != null && model.creator.anchorLevelModel?.isOpenAnchorLevel == true) {
                holder.hostLevel.visibility = View.VISIBLE
                if (!ActivityHelper.isContextDestroyed(context)) {
                    ImageLoader2.with(context!!)
                            .load(levelImagePath)
                            .into(holder.hostLevel)
                }
            }


            // The default_head drawable is shown while loading, and the image is center-cropped
            // into the view.
            if (!ActivityHelper.isContextDestroyed(context)) {
                ImageLoader2.with(context!!)
                        .load(coverImg)
                        .placeholder(R.drawable.default_head)
                        .transform(CenterCrop()).into(holder.coverImg)
            }

            // 处理边框
            holder.borderImg.visibility = View.INVISIBLE

            // Icons are built from liveIcons with the compactIcons flag; the view is hidden when
            // the result is empty.
            val tailLightViewList = LiveTailLightUtils.getTailLights(model.liveIcons, compactIcons)
            if (!CollectionUtils.isEmpty(tailLightViewList)) {
                holder.lightView.visibility = View.VISIBLE
                holder.lightView.setTailLights(tailLightViewList)
            } else {
                holder.lightView.visibility = View.GONE
            }

            // The location label wins over the country. Example: country set and label empty shows
            // the country; both empty hides the view.
            if (TextUtils.isEmpty(model.country) && TextUtils.isEmpty(model.lactionLabel)) {
                holder.locationTxv.visibility = View.GONE
            } else {
                holder.locationTxv.visibility = View.VISIBLE
                holder.locationTxv.text = if (TextUtils.isEmpty(model.lactionLabel)) model.country else model.lactionLabel
            }

            // Shown only with a border URL; otherwise it stays INVISIBLE from the reset above,
            // keeping its space.
            if (!TextUtils.isEmpty(model.border_image_url)) {
                holder.borderImg.visibility = View.VISIBLE
                if (!ActivityHelper.isContextDestroyed(context)) {
                    ImageLoader2.with(context!!)
                            .load(model.border_image_url)
                            .into(holder.borderImg)
                }
            }

            holder.title.text = model.name
            holder.hotNum.text = model.online_users.toString()
            // The cast assumes the root's params are MarginLayoutParams; the top margin is set to
            // zero on every bind.
            val layoutParams = holder.rootView.layoutParams
            val marginLayoutParams = layoutParams as ViewGroup.MarginLayoutParams
            marginLayoutParams.topMargin = DensityUtils.dp2px(0f)
            holder.rootView.layoutParams = marginLayoutParams
        }
    }

    /**
     * Returns at once when the model is already marked, so each model instance is logged at most
     * once.
     */
    override fun onItemClicked(holder: LiveHallViewHolder, item: LiveModel) {
        super.onItemClicked(holder, item)
        if (item.isShow) {
            return
        }
        val loc = IntArray(2)
        holder.itemView.getLocationInWindow(loc)
        val height = holder.itemView.height
        val top = loc[1]
        // Passes when the card's top is above the screen height or its bottom is above the window
        // height. Example: top 1500, height 400, screen height 1920 passes because 1500 < 1920.
        if (top < ScreenUtils2.getScreenHeight() || top + height < ScreenUtils2.getWindowHeight()) {
            item.isShow = true
            logExposure(item, getPosition(holder))
        }
    }

    /**
     * The live id is sent as both live_id and room_id, and the position as both position_id and
     * index; category_id is added only when a fragment exists.
     */
    private fun logExposure(model: LiveModel, position: Int) {
        val params = HashMap<String, Any?>()
        params["network"] = NetworkUtil.getNetworkType(App.INSTANCE)
        params["live_id"] = model.live_id
        params["broadcaster_id"] = model.creator?.userID
        params["position_id"] = position
        params["room_id"] = model.live_id
        params["room_index"] = model.index
        params["tag"] = model.label
        params["people"] = model.online_users
        params["index"] = position
        params["container_type"] = "live_room"
        if (fragment != null) {
            params["category_id"] = fragment.getCategoryId()
        }

        // LogBypassBean is given the map to fill from the model's rInfo, the page name and the
        // position as text, before the show event is sent.
        LogBypassBean(model.rInfo, fragment?.getPageName(), position.toString()).fillMap(params)
        EventLogger.getInstance().logShow(fragment?.getPageName(), "room", null, params)
    }

    interface OnLiveClickListener {
        fun onLiveClick(liveModel: LiveModel?, position: Int)
    }

    class LiveHallViewHolder(itemView: View, var listener: OnLiveClickListener?) : RecyclerView.ViewHolder(itemView) {

        /**
         * Set by bindContent; before the first bind a click reports null.
         */
        var liveModel: LiveModel? = null
        @BindView(R.id.layout_live_content)
        lateinit var mLiveRootView: View
        @BindView(R.id.tv_hot_num_tv)
        lateinit var hotNum: TextView
        @BindView(R.id.location_lay)
        lateinit var locationLay: View
        @BindView(R.id.iv_location_txv)
        lateinit var locationTxv: TextView
        @BindView(R.id.tv_live_hall_item_title)
        lateinit var title: TextView
        @BindView(R.id.iv_host_level)
        lateinit var hostLevel: ImageView
        @BindView(R.id.iv_img_cover)
        lateinit var coverImg: ImageView
        @BindView(R.id.img_cover_border)
        lateinit var borderImg: ImageView
        @BindView(R.id.root)
        lateinit var rootView: View

        @BindView(R.id.tail_light_view)
        lateinit var lightView: TailLightView

        init {
            // Binding must come before the listener line, because the lateinit views are only
            // assigned here.
            ButterKnife.bind(this, itemView)
            // adapterPosition is read at click time, so it reflects the holder's current position,
            // or RecyclerView.NO_POSITION while the item is pending removal.
            mLiveRootView.setOnClickListener { v -> listener?.onLiveClick(liveModel, adapterPosition) }
        }
    }

    init {
        this.context = fragment?.context
    }
}
