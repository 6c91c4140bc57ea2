/*
 * Carries a Gson-mapped list of profile animations, each an id plus a URL, and moves it through a
 * Parcel. The outer writeToParcel writes a presence flag and a count, then lets each
 * ProfileAnimBean write its own fields inline. The outer CREATOR reads them back by calling
 * ProfileAnimBean.CREATOR directly, so each writer and reader pair must keep the same order. Each
 * bean also maps its URL to a local path under the gift resource directory.
 */
package com.lorrenia.quasato.profile.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.lorrenia.live.module.gift.manager.GiftResourceManager
import java.util.ArrayList

data class ProfileAnimationBeans(@SerializedName("list") val list: List<ProfileAnimBean>?) : Parcelable {

    override fun describeContents() = 0

    // A presence flag precedes the list; a null list is written as the flag alone
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (list != null) {
            dest.writeInt(1)
            // The size goes before the items so createFromParcel can preallocate and read exactly
            // that many; one bean with id 3 is written as the ints 1, 1, 1, 3 followed by its
            // link.
            dest.writeInt(list.size)
            for (bean in list) {
                bean.writeToParcel(dest, 0)
            }
        } else {
            dest.writeInt(0)
        }
    }

    class ProfileAnimBean(
        @SerializedName("anim_id") val id: Int?,
        @SerializedName("anim_url") val link: String?
    ) : Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
            if (id != null) {
                writeInt(1)
                writeInt(id)
            } else {
                writeInt(0)
            }
            writeString(link)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ProfileAnimBean> = object : Parcelable.Creator<ProfileAnimBean> {
                override fun createFromParcel(source: Parcel): ProfileAnimBean = ProfileAnimBean(
                        if (source.readInt() != 0) source.readInt() else null,
                        source.readString()
                )
                override fun newArray(size: Int): Array<ProfileAnimBean?> = arrayOfNulls(size)
            }
        }

        private fun getMovieLocalFileName() = link?.run {
            // Drops everything up to and including the first slash, so "fx/wave.svga" gives
            // "wave.svga"; with no slash indexOf returns -1, so the whole link stays, and a null
            // link gives an empty name.
            substring(indexOf("/") + 1)
        } ?: ""

        /**
         * The resource directory and the file name are joined as they are, so no separator is
         * added here.
         */
        fun getLocalFolderPath() = "${GiftResourceManager.getInstance().resourceDir}${getMovieLocalFileName()}"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProfileAnimationBeans> = object : Parcelable.Creator<ProfileAnimationBeans> {
            override fun createFromParcel(source: Parcel): ProfileAnimationBeans {
                val list = if (source.readInt() != 0) {
                    val size = source.readInt()
                    val items = ArrayList<ProfileAnimBean>(size)
                    repeat(size) {
                        items.add(ProfileAnimBean.CREATOR.createFromParcel(source))
                    }
                    items
                } else {
                    null
                }
                return ProfileAnimationBeans(list)
            }
            override fun newArray(size: Int): Array<ProfileAnimationBeans?> = arrayOfNulls(size)
        }
    }
}
