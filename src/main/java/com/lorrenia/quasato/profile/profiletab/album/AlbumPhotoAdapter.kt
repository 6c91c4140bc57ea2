/*
 * Binds each album photo into an inflated image cell, loading its cloud URL and opening the photo
 * viewer when the image is tapped. The context is captured when a view holder is created and
 * reused later by the click handler. Binding also writes the holder's adapter position into the
 * photo's albumId.
 */
package com.lorrenia.quasato.profile.profiletab.album

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.ItemDelegate
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.UserAlbum
import com.lorrenia.quasato.util.ProfileNavigator

@SuppressLint("CheckResult")
class AlbumPhotoAdapter(private val photoList: List<UserAlbum.UserAlbumPhoto>): ItemDelegate<UserAlbum.UserAlbumPhoto, AlbumPhotoAdapter.PhotoViewHolder>() {

    /**
     * Set from the parent of the most recently created holder, and null until the first holder is
     * created; the click handler passes it to ProfileNavigator.
     */
    var context: Context? = null
        private set

    override fun a(viewGroup: ViewGroup): PhotoViewHolder {
        context = viewGroup.context
        val rootView = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_profile_tab_personal_image, viewGroup, false)
        return PhotoViewHolder(rootView)
    }


    override fun a(holder: PhotoViewHolder, model: UserAlbum.UserAlbumPhoto) {
        val imageUrl = model.cloudUrl
        // The placeholder drawable shows until the image finishes loading, and centerCrop fills
        // the image view.
        ImageLoader2.with(holder.itemView.context).load(imageUrl).placeholder(R.drawable.item_profile_tab_album_bg).centerCrop().into(holder.personalImage)
        // the adapter position becomes the photo's album id
        model.albumId = holder.adapterPosition.toString()
        // The listener is replaced on every bind, so a recycled holder opens the photo it
        // currently shows, passing the full photoList along with the tapped model.
        holder.personalImage.setOnClickListener {
                ProfileNavigator.openAlbumPhoto(context, photoList, model)
        }
    }

    class PhotoViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val personalImage: ImageView by bindView(R.id.iv_profile_tab_detail_personal)
    }
}
