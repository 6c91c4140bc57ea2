/*
 * Binds a related-content card: the bean's tweet type decides the image source, the play icon and
 * the selected flag, and a click sends the model, that flag and the adapter position to the
 * listener. Every bind checks once whether the card's center is on screen and logs a show event,
 * then subscribes to ContentEvent on RxBus to repeat that check. Each holder keeps its own
 * subscription in a shared CompositeDisposable, replaced on rebind; release disposes them all.
 */
package com.lorrenia.quasato.detail.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.quavarex.lego.d_2
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.NetworkUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.showToast
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.detail.bean.ContentRecommendModel
import com.lorrenia.quasato.detail.event.ContentEvent
import com.lorrenia.quasato.user.model.BaseUserModel
import com.lorrenia.quasato.util.NumberFormatter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class ContentRecommendComponent : d_2<ContentRecommendModel, ContentRecommendComponent.RecommendViewHolder>() {

    /**
     * Passed into each holder when it is created, so it must be set before holders are built;
     * later assignments don't reach existing holders.
     */
    var listener: RecommendClickListener? = null

    /**
     * Holds one ContentEvent subscription per bound holder; after release, anything added is
     * disposed at once.
     */
    private val disposables = CompositeDisposable()

    override fun a(parent: ViewGroup): RecommendViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_detail_recommend, parent, false)
        return RecommendViewHolder(view, listener)
    }

    override fun a(holder: RecommendViewHolder, containerModel: ContentRecommendModel) {
        holder.model = containerModel
        // Reset on every bind because holders are reused; only the "record" branch sets it to
        // true.
        holder.selected = false
        holder.imgPlay.visibility = View.INVISIBLE
        holder.txtLike.text = NumberFormatter.format(containerModel.bean?.likeNum ?: 0)
        // Text and repost show the author's avatar, image prefers the first thumbnail over its
        // full URL, and video and record use a cover with the play icon shown.
        val url = when (containerModel.bean?.tweetType) {
            "text", "repost" -> containerModel.bean?.user?.avatar
            "image" -> containerModel.bean?.images?.getOrNull(0).let {
                it?.thumbnailUrl ?: it?.url
            }
            "video" -> {
                holder.imgPlay.visibility = View.VISIBLE
                containerModel.bean?.videos?.getOrNull(0).let {
                    it?.coverUrl
                }
            }
            "record" -> {
                holder.selected = true
                holder.imgPlay.visibility = View.VISIBLE
                containerModel.bean?.recoding?.recording?.cover_image
            }
            else -> ""
        }

        ImageLoader2.with(holder.img)
                .load(url)
                .placeholderId(R.drawable.bg_trend_image_place_holder)
                .errorId(R.drawable.bg_trend_image_place_holder)
                .bitmapTransform(RoundedCorners(2))
                .into(holder.img)

        // Checked at bind time so a card already on screen is logged without waiting for an event.
        logExposureIfVisible(containerModel, holder)
        // Disposes this holder's subscription from its previous bind, so a recycled holder never
        // logs for its old model.
        holder.eventDisposable?.let { disposables.remove(it) }
        disposables.add(RxBus.getInstance().toObservable(ContentEvent::class.java)
                .subscribe {
                    this@ContentRecommendComponent.logExposureIfVisible(containerModel, holder)
                }.also { holder.eventDisposable = it })
    }

    interface RecommendClickListener {
        fun onItemClick(model: ContentRecommendModel, selected: Boolean, position: Int)
    }

    /**
     * Once this runs, no holder reacts to ContentEvent, even one bound later.
     */
    fun release() {
        if (!disposables.isDisposed) {
            disposables.dispose()
        }
    }

    // Logs the card's exposure once, when its center lies inside the screen.
    private fun logExposureIfVisible(model: ContentRecommendModel, holder: RecommendViewHolder) {
        // The flag lives on the model, so each model is logged at most once across rebinds.
        if (model.isShowed) return
        val point = IntArray(2)
        holder.itemView.getLocationInWindow(point)
        val height = holder.itemView.measuredHeight
        val width = holder.itemView.measuredWidth
        // Example: on a 1080x1920 screen, a card at y 1800 with height 300 has its center at 1950,
        // so nothing is logged until a later ContentEvent finds it higher.
        if (point[0] > 0 && point[1] > 0
                && point[1] + height / 2 < ScreenUtils2.getScreenHeight()
                && point[0] + width / 2 < ScreenUtils2.getScreenWidth()) {
            model.isShowed = true
            val map = hashMapOf<String, Any>()
            val bean = model.bean
            map["sm_id"] = bean?.tweetId ?: ""
            map["container_type"] = bean?.tweetType ?: "sm"
            // Is RecyclerView.NO_POSITION (-1) while the holder has no adapter position.
            map["index"] = holder.adapterPosition
            map["data_source"] = "detail_related_card"
            map["adult_content"] = BaseUserModel.getAdultContentLogType(bean?.grade)
            EventLogger.getInstance().logShow(StateManager.getInstance().getCurrentPage(), "detail_related_card", StateManager.getInstance().getCurrentSource(), map)
            Logger2.debug("ContentRecommendComponent", "show log detail_related_card ${map.toString()}")
        }
    }

    class RecommendViewHolder(view: View, listener: RecommendClickListener?) : RecyclerView.ViewHolder(view) {
        val img: ImageView by bindView(R.id.img_recommend)
        val imgPlay: ImageView by bindView(R.id.img_play)
        val txtLike: TextView by bindView(R.id.recommend_detail_play_nums)

        /**
         * Only ever set to true or false; the click compares it with true.
         */
        var selected: Boolean? = false

        var model: ContentRecommendModel? = null

        var eventDisposable: Disposable? = null

        init {
            // Without a network only a toast is shown, and a holder with no model yet ignores the
            // click.
            view.setOnClickListener {
                if (!NetworkUtils.isNetworkAvailable(QuasaToApplication.getAppContext())) {
                    R.string.no_network_toast.showToast()
                    return@setOnClickListener
                }
                model?.let { item ->
                    listener?.onItemClick(item, selected == true, adapterPosition)
                }
            }
        }
    }
}
