/*
 * Shows family album photos in a delegate-based list and reports taps to the listener passed in
 * the constructor. Each bind loads the model's cover URL into the holder's image view through the
 * image loader, with a width option and a fade-in transition. It then sets a click listener that
 * hands the same model back. The model also has a check on its full URL for GIF content, separate
 * from the cover URL that is loaded.
 */
package com.lorrenia.quasato.familylib.adapter2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.GenericTransitionOptions
import com.quavarex.lego.ItemDelegate
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.glidesdk.options.UrlWidthOptions
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.user.model.UserModel

class FamilyAlbumPhotoAdapter(private val interaction: PhotoClickListener) :
    ItemDelegate<FamilyAlbumPhotoAdapter.FamilyPhotoModel, FamilyAlbumPhotoAdapter.PhotoViewHolder>() {


    /**
     * Overwritten on every bind, so it only holds the URL of the most recently bound row.
     */
    private var photoUrl = ""

    override fun a(viewGroup: ViewGroup): PhotoViewHolder {
        val view =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_family_album_photo, viewGroup, false)
        return PhotoViewHolder(view)
    }

    override fun a(holder: PhotoViewHolder, model: FamilyPhotoModel) {
        bindPhoto(holder, model)
    }

    private fun bindPhoto(holder: PhotoViewHolder, item: FamilyPhotoModel) {
        // A null cover URL becomes an empty string, so the loader is still called for the view on
        // every bind.
        photoUrl = item.coverUrl ?: ""
        ImageLoader2.with(holder.imgCover).load(photoUrl).set(
            UrlWidthOptions.urlWidthOption,
            UrlWidthOptions.calculateWidth(App.INSTANCE, 2)
        ).transition(GenericTransitionOptions.with(R.anim.feed_fade_in)).into(holder.imgCover)
        holder.imgCover.setOnClickListener {
            interaction.onPhotoClick(item)
        }
    }

    class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgCover: ImageView by bindView(R.id.img_cover)
    }

    interface PhotoClickListener {
        fun onPhotoClick(model : FamilyPhotoModel)
    }

    class FamilyPhotoModel(
        @JvmField var title: String?,
        @JvmField var coverUrl: String?,
        @JvmField val url: String?,
        @JvmField val description: String?,
        @JvmField val user: UserModel?,
        @JvmField val timestamp: Long?,
        @JvmField val selected: Boolean?
    ){
        /**
         * Case-sensitive substring search anywhere in the URL: "a.gif" and "gifts/a.jpg" both give
         * true, "a.GIF" gives false, and a null URL gives false.
         */
        fun isGif(): Boolean {
            return url?.contains("gif",false)?:false
        }
    }
}
