/*
 * Shows guide items as an icon and a name, and reports taps to an optional GuideListener. The a
 * overrides delegate to createGuideHolder to inflate the row and to bindGuide to fill it from a
 * Model. A tap passes the bound Model to addDisposable. Model is Parcelable, so it can travel in a
 * Bundle or Intent.
 */
package com.lorrenia.quasato.familylib.adapter2

import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.familylib.R

/**
 * 引导项
 */
class GuideAdapter(val listener: GuideListener?) : d_2<GuideAdapter.GuideViewHolder, GuideAdapter.Model>() {

    override fun a(parent: ViewGroup): GuideViewHolder {
        return createGuideHolder(parent)
    }

    override fun a(holder: GuideViewHolder, model: Model) {
        bindGuide(holder, model)
    }

    private fun bindGuide(viewHolder: GuideViewHolder, item: Model) {
        // The image load is skipped when the icon's context is not a valid activity. The name and
        // the click listener are still set.
        if (ActivityHelper.checker.isActivityValid(viewHolder.ivIcon.context)) {
            ImageLoader2.with(viewHolder.ivIcon.context)
                .load(item.imageUrl)
                .placeholder(R.drawable.place_holder_family_privilege)
                .into(viewHolder.ivIcon)
        }
        viewHolder.tvName.text = item.name
        viewHolder.itemView.setOnClickListener {
            // With a null listener the tap does nothing.
            listener?.addDisposable(item)
        }
    }

    private fun createGuideHolder(viewGroup: ViewGroup): GuideViewHolder {
        val context = viewGroup.context
        val rootView = LayoutInflater.from(context).inflate(R.layout.item_family_member_guide, viewGroup, false)
        return GuideViewHolder(rootView)
    }


    interface GuideListener {
        fun addDisposable(item: Model)
    }

    class GuideViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivIcon: ImageView by bindView(R.id.iv_privilege)
        val tvName: TextView by bindView(R.id.tv_privilege)
    }

    data class Model(
        var index: Int,
        var imageUrl: String?,
        var name: String?,
        var linkUrl: String?
    ) : Parcelable {
        /**
         * Reads the fields in exactly the order writeToParcel writes them: index, imageUrl, name,
         * linkUrl. Adding or reordering a field means changing both methods.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(index)
            parcel.writeString(imageUrl)
            parcel.writeString(name)
            parcel.writeString(linkUrl)
        }

        override fun describeContents(): Int {
            // Zero means the parcel holds no file descriptors.
            return 0
        }

        companion object {
            /**
             * JvmField exposes CREATOR as a static Java field, the form Android looks up when it
             * rebuilds a Model from a Parcel.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<Model> = object : Parcelable.Creator<Model> {
                override fun createFromParcel(source: Parcel): Model {
                    return Model(source)
                }

                // Returns an array of nulls of the requested size for the framework to fill.
                override fun newArray(size: Int): Array<Model?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
