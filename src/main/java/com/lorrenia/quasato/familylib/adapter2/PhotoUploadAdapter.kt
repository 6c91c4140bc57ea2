/*
 * Binds photo upload rows that show the upload state over the photo's cover. Binding picks the
 * uploading or failed look from the model's state, feeds progress to the round bar, and reloads
 * the cover only when the first path differs from the one the holder last loaded. Delete and
 * resend taps are wired once when the holder is created and go to the optional listener, while
 * each bind stores the model on both buttons under key_model.
 */
package com.lorrenia.quasato.familylib.adapter2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.model.FamilyAlbumPhotoUploadModel
import com.lorrenia.quasato.general.view.RoundProgressBar

/**
 * @FIleName: com.lorrenia.quasato.familylib.adapter2.PhotoUploadAdapter
 */
class PhotoUploadAdapter(private val listener: OnPhotoUploadListener? = null) : d_2<PhotoUploadAdapter.PhotoUploadViewHolder, FamilyAlbumPhotoUploadModel>() {

    override fun a(parent: ViewGroup): PhotoUploadViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_family_photo_upload_bar, parent, false)
        val holder = PhotoUploadViewHolder(view)
        // Click listeners are set here rather than on bind, so each holder gets them once; with no
        // listener the taps do nothing.
        holder.ivDelete.setOnClickListener {
            listener?.onDelete()
        }
        holder.ivResend.setOnClickListener {
            listener?.onResend()
        }
        return holder
    }

    override fun a(holder: PhotoUploadViewHolder, model: FamilyAlbumPhotoUploadModel) {
        // The tag is refreshed on every bind so it follows whichever model the recycled holder now
        // shows.
        holder.ivDelete.setTag(R.id.key_model, model)
        holder.ivResend.setTag(R.id.key_model, model)
        // 1: uploading, 3: failed
        when (model.state) {
            1 -> {
                holder.showUploading()
                holder.setProgress(model.progress)
            }
            3 -> {
                holder.showFailed()
            }
            else -> {
            }
        }
        // An empty paths list gives null, kept by the holder, so later binds of that holder with
        // no path skip the reload.
        val path = model.paths.firstOrNull()
        // Skipping an unchanged path means that rebinding a holder to the same photo, for example
        // when only the progress changes, does not reload its cover.
        if (holder.coverPath != path) {
            holder.coverPath = path
            ImageLoader2.with(holder.ivCover)
                    .load(path ?: "")
                    .dontAnimate()
                    .into(holder.ivCover)
        }
    }

    class PhotoUploadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvState: TextView by bindView(R.id.tv_state)
        val ivCover: ImageView by bindView(R.id.iv_cover)
        val ivFailMask: ImageView by bindView(R.id.iv_failed_mask)
        val progressBar: RoundProgressBar by bindView(R.id.progress_bar)
        val ivDelete: ImageView by bindView(R.id.iv_delete)
        val ivResend: ImageView by bindView(R.id.iv_resend)
        var coverPath: String? = null

        fun showUploading() {
            ivFailMask.visibility = View.INVISIBLE
            progressBar.visibility = View.VISIBLE
            ivDelete.visibility = View.INVISIBLE
            ivResend.visibility = View.INVISIBLE
            tvState.visibility = View.VISIBLE
            tvState.text = ResourceUtils.getString(R.string.family_album_upload_photo_uploading)
        }

        fun showFailed() {
            ivFailMask.visibility = View.VISIBLE
            progressBar.visibility = View.INVISIBLE
            ivDelete.visibility = View.VISIBLE
            ivResend.visibility = View.VISIBLE
            tvState.visibility = View.VISIBLE
            tvState.text = ResourceUtils.getString(R.string.family_album_upload_photo_failed_title)
        }

        fun setProgress(progress: Int) {
            // Passes false when progress goes back or the bar is at zero, and true otherwise: a
            // bar at 40 given 60 passes true, given 20 passes false, and a bar at 0 given 30
            // passes false.
            if (progress < progressBar.progress || progressBar.progress == 0) {
                progressBar.updateProgress(progress, false)
            } else {
                progressBar.updateProgress(progress, true)
            }
        }
    }

    interface OnPhotoUploadListener {
        fun onResend()
        fun onDelete()
    }
}
