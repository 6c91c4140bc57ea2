/*
 * Binds AdminOfRoomBean items to room cards in a RecyclerView, extending d_2. The one-argument a
 * inflates item_admin_of_room_feed into a ViewHolder. The two-argument a fills that holder from
 * one bean and sends taps to the optional listener.
 */
package com.lorrenia.voicex.rank

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.ktvlib.R
import com.lorrenia.voicex.bean.AdminOfRoomBean
import com.lorrenia.voicex.fragment.PartyFeedRoomListener

class AdminOfRoomAdapter(private var listener: PartyFeedRoomListener?) :
    d_2<AdminOfRoomAdapter.ViewHolder, AdminOfRoomBean>() {

    override fun a(holder: ViewHolder, item: AdminOfRoomBean) {
        // A null or empty URL falls back to a drawable id; the value is typed Any so the loader
        // receives either an Int resource or the String URL.
        val coverImageUrl: Any = if (TextUtils.isEmpty(item.coverImageUrl)) {
            R.drawable.place_holder_ktv_room_cover
        } else {
            item.coverImageUrl!!
        }
        // The image is cropped to fill and its corners are rounded by 8 dp converted to pixels;
        // the placeholder shows while it loads.
        ImageLoader2.with(holder.itemView.context)
            .load(coverImageUrl).placeholder(R.drawable.ic_party_feed_item_place_holder)
            .transform(CenterCrop(), RoundedCorners(DensityUtils.dp2px(8f)))
            .into(holder.roomCover)
        holder.roomName.text = item.roomName
        holder.roomId.text = ResourceUtils.getString(R.string.ktvlib_roomid, item.index.toString())
        holder.roomSeatNum.text = item.queueCount.toString()
        holder.roomViewNum.text = item.onlinePeopleCount.toString()
        // Set on every bind so a reused holder clicks through to its current item; with a null
        // listener, taps do nothing.
        holder.itemView.setOnClickListener {
            listener?.onFeedRoomClick(item)
        }
        // Both branches are needed because recycled holders would otherwise keep an earlier row's
        // lock state.
        holder.roomLock.visibility = if (item.roomLock) View.VISIBLE else View.GONE
    }

    class ViewHolder : RecyclerView.ViewHolder {
        val roomCover: ImageView by bindView(R.id.room_cover)
        val roomLock: ImageView by bindView(R.id.room_lock_icon)
        val roomName: TextView by bindView(R.id.room_name)
        val roomId: TextView by bindView(R.id.room_id)
        val roomViewNum: TextView by bindView(R.id.room_view_num)
        val roomSeatNum: TextView by bindView(R.id.room_seat_num)

        constructor(itemView: View) : super(itemView) {}
    }

    override fun a(viewGroup: ViewGroup): ViewHolder {
        // attachToRoot is false because RecyclerView attaches item views itself; passing viewGroup
        // still applies its layout params.
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_admin_of_room_feed, viewGroup, false)

        return ViewHolder(view)
    }
}
