/*
 * Binds picture models into half-screen-wide cells of a RecyclerView through the
 * ProfileDetailBinder base, which calls onCreateViewHolder for each new holder and bindItem for
 * each item shown. Each cell's height follows the picture's aspect ratio, clamped to a range,
 * before the image is loaded into the cover view. Binding stores the model on the holder, so the
 * whole-cell click listener set at creation reports the item bound now. A tap on the cover itself
 * opens the picture detail screen instead, and every bind logs an event with the position and
 * picture id.
 */
package com.lorrenia.quasato.profile.binder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.lofter.detail.activity.PictureDetailActivity
import com.lorrenia.quasato.lofter.detail.model.PictureDetailModel

class ProfilePhotoBinder(listener: ProfileDetailBinder.ItemClickListener, private val pageName: String, private val sourceName: String) : ProfileDetailBinder<PictureDetailModel, ProfilePhotoBinder.PhotoHolder>(listener) {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): PhotoHolder {
        context = parent.context
        val view: View = inflater.inflate(R.layout.item_profile_photo_tab, parent, false)
        // The listener reads holder.item at click time, not at creation, so a recycled holder
        // reports the item it was bound to last; item is null until the first bind.
        return PhotoHolder(view).apply {
            itemView.setOnClickListener {
                listener.onItemClick(it, item)
            }
        }
    }

    override fun bindItem(holder: PhotoHolder, item: PictureDetailModel) {
        holder.item = item
        // A new params object is made on each bind: width is always set, and height stays
        // WRAP_CONTENT when no ratio can be computed.
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The ratio is height divided by width, and it is null when pictureModel or its height is
        // missing.
        val scale = item.pictureModel?.let { pictureModel ->
            item.pictureModel?.height?.toFloat()?.div(pictureModel.width)
        }

        val width = ScreenUtils.getScreenWidth() / 2
        lp.width = width
        // Example: a 1080 screen gives width 540; an 800x1200 picture (ratio 1.5) is clamped to
        // height 756, a ratio of 0.5 gives 324, and 1.0 keeps 540.
        if (scale != null) {
            // Keep the aspect ratio between 0.6 and 1.4 of the half-screen width
            if (scale > 1.4) {
                lp.height = (width * 1.4).toInt()
            } else if (scale < 0.6) {
                lp.height = (width * 0.6).toInt()
            } else {
                lp.height = (width * scale).toInt()
            }
            Logger2.debug("ProfilePhotoBinder", "lp width: ${lp.width}  height: ${lp.height}")
        }

        // The cover and its container share one params object, so both get the same size.
        holder.cover.layoutParams = lp
        holder.layout.layoutParams = lp

        // centerCrop fills the sized box, so a picture whose ratio was clamped loses its edges
        // rather than being letterboxed.
        ImageLoader2.with(CommonUtils.getContext())
                .load(item.pictureModel?.pictureUrl)
                .placeholder(0)
                .error(0)
                .centerCrop()
                .into(holder.cover)

        // Shown as private unless pictureModel and its isPublic are present and true.
        if (item.pictureModel?.isPublic == true) {
            holder.privateImg.visibility = View.GONE
        } else {
            holder.privateImg.visibility = View.VISIBLE
        }


        holder.cover.setOnClickListener {
            // A missing id ends the click without launching anything. Because the cover has its
            // own handler, the cell-level listener only fires for taps outside the cover.
            PictureDetailActivity.launch(CommonUtils.getContext(), item.pictureModel?.id ?: return@setOnClickListener)
        }

        Logger2.debug("ProfilePhotoBinder", "item:${item.pictureModel?.id}  width: ${item.pictureModel?.width}  height: ${item.pictureModel?.height}")
        // This runs on every bind, so a cell scrolled back into view logs again, with the holder's
        // adapter position at bind time.
        var extra : MutableMap<String, Any?> = hashMapOf("index" to holder.adapterPosition, "image_id" to (item.pictureModel?.id))
        EventLogger.getInstance().logEvent(StateManager.getInstance().currentPage, "", StateManager.getInstance().currentSource, extra)

    }


    /**
     * Views are looked up lazily on first access and then cached; each cast throws if its id is
     * missing or belongs to another view type.
     */
    class PhotoHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal val cover: AppCompatImageView by lazy { view.findViewById<View>(R.id.iv_profile_photo_tab) as AppCompatImageView }
        internal val privateImg: AppCompatImageView by lazy { view.findViewById<View>(R.id.private_iv) as AppCompatImageView }
        internal val layout: FrameLayout by lazy { view.findViewById<View>(R.id.ll_profile_photo_tab) as FrameLayout }
        var item: PictureDetailModel? = null
    }

    private var context: Context? = null

}
