/*
 * Turns EntranceItemDelegate.Model values into grid cells with an icon and a name, and forwards
 * taps to an OnItemClickListener. The view-creating a override picks one of two layouts from the
 * horizontal flag, and the binding a override fills in the icon, the name and the click handler.
 * Model is Parcelable, so lists of it can travel in a Bundle, as CreateEntranceDialog does.
 */
package com.lorrenia.quasato.contentclassify.category.ui.item

import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.ItemDelegate
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.readBoolean
import com.lorrenia.framework.utils.ext.writeBoolean
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R

class EntranceItemDelegate(private val horizontal: Boolean? = false) : ItemDelegate<EntranceItemDelegate.Model, EntranceItemDelegate.EntranceItemViewHolder>() {

    var listener: OnItemClickListener? = null

    override fun a(viewGroup: ViewGroup): EntranceItemViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        // Only an explicit true selects the horizontal layout; false and null both fall back to
        // the default one.
        val view = if (horizontal == true) {
            inflater.inflate(R.layout.view_create_entrance_item_h, viewGroup, false)
        } else {
            inflater.inflate(R.layout.view_create_entrance_item, viewGroup, false)
        }
        return EntranceItemViewHolder(view)
    }

    override fun a(viewHolder: EntranceItemViewHolder, model: Model) {
        // The sentinel imageUrl "create_sing" shows a bundled drawable instead of loading an
        // image, so that entry needs no real URL.
        if (model.isCreateSing()) {
            viewHolder.ivIcon.setImageResource(R.drawable.icon_create_sing)
        } else {
            ImageLoader2.with(viewHolder.itemView).load(model.imageUrl).centerCrop().into(viewHolder.ivIcon)
        }
        viewHolder.tvName.text = model.name
        // The listener is read when the click happens, so one set after binding still receives it;
        // with none set, taps do nothing.
        viewHolder.itemView.setOnClickListener {
            listener?.onItemClick(model)
        }
    }

    class EntranceItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivIcon: ImageView by bindView(R.id.iv_image_view_create_entrance_item)
        val tvName: TextView by bindView(R.id.tv_name_view_create_entrance_item)

    }

    data class Model(
        @JvmField var index: Int,
        @JvmField var id: Long?,
        @JvmField var imageUrl: String?,
        @JvmField var name: String?,
        @JvmField var jumpUrl: String?,
        @JvmField var default: Boolean? = null
    ) : Parcelable {
        fun isCreateSing(): Boolean {
            return "create_sing" == imageUrl
        }

        fun isInternalJump(): Boolean {
            // A null jumpUrl counts as not internal rather than throwing.
            return jumpUrl?.contains(DeepLinks.rechargeUrl) ?: false
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them; changing one side
         * without the other shifts every later field. The id goes through readValue, so a null id
         * comes back as null.
         */
        constructor(parcel: Parcel) : this(
                parcel.readInt(),
                parcel.readValue(Long::class.java.classLoader) as? Long,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readBoolean())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(index)
            parcel.writeValue(id)
            parcel.writeString(imageUrl)
            parcel.writeString(name)
            parcel.writeString(jumpUrl)
            // A null default is written as false, so after one round trip through a Parcel, null
            // becomes false.
            parcel.writeBoolean(default ?: false)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Model> {
            override fun createFromParcel(parcel: Parcel): Model {
                return Model(parcel)
            }

            override fun newArray(size: Int): Array<Model?> {
                return arrayOfNulls(size)
            }
        }

    }

    interface OnItemClickListener {
        fun onItemClick(item: Model)
    }
}
