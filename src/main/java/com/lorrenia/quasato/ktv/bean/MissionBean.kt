/*
 * Describes a mission entry read from JSON and passed as a Parcelable: where it shows, how it is
 * laid out, its items and a time-limited validity. timestamp marks the start on the
 * elapsedRealtime clock, and expires turns duration (milliseconds, a negative sentinel or a GMT
 * date) into an end on that clock. update merges a newer bean in place. The parcel constructor
 * reads fields in exactly the order writeToParcel writes them.
 */
package com.lorrenia.quasato.ktv.bean

import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class MissionBean() : Parcelable {
    companion object {
        /**
         * Bit flags that isVisibleAt tests against visibility.
         */
        const val VISIBLE_AT_LIST = 0x1
        const val VISIBLE_AT_ROOM = 0x2
        const val LAYOUT_VERTICAL = "v"
        const val LAYOUT_HORIZONTAL = "h"
        /**
         * A duration of -1 yields this expires value, and valid is then true at any time.
         */
        const val EXPIRES_NO_LIMIT = -1L

        @JvmField
        val CREATOR: Parcelable.Creator<MissionBean> = object : Parcelable.Creator<MissionBean> {
            override fun createFromParcel(src: Parcel): MissionBean {
                return MissionBean(src)
            }

            override fun newArray(size: Int): Array<MissionBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * One icon and text pair, parcelled as icon then text.
     */
    class Item() : Parcelable {
        @JvmField
        @SerializedName("icon")
        var icon: String? = null

        @JvmField
        @SerializedName("text")
        var text: String? = null
        constructor(src: Parcel) : this() {
            icon = src.readString()
            text = src.readString()
        }


        override fun writeToParcel(dst: Parcel, flags: Int) {
            dst.writeString(icon)
            dst.writeString(text)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Item> = object : Parcelable.Creator<Item> {
                override fun createFromParcel(src: Parcel): Item {
                    return Item(src)
                }

                override fun newArray(size: Int): Array<Item?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    @JvmField
    @SerializedName("visibility")
    var visibility: Int? = null

    @JvmField
    @SerializedName("badge")
    var badge: String? = null

    @JvmField
    @SerializedName("logo")
    var logo: String? = null

    @JvmField
    @SerializedName("layout")
    var layout: String = "v"

    @JvmField
    @SerializedName("items")
    var items: List<Item>? = null

    @JvmField
    @SerializedName("duration")
    var duration: String? = null

    @JvmField
    @SerializedName("url")
    var url: String? = null

    /**
     * Set only by Gson or the parcel constructor; update never changes it.
     */
    @SerializedName("id")
    var id: Int = 0
        private set

    @JvmField
    var timestamp: Long = SystemClock.elapsedRealtime()

    /**
     * Evaluates as no-limit OR inside-window, because && binds tighter than ||.
     */
    val valid: Boolean
        get() = expires == EXPIRES_NO_LIMIT
            || SystemClock.elapsedRealtime() >= timestamp
            && SystemClock.elapsedRealtime() <= expires

    /**
     * A numeric duration of 0 or more is added to timestamp. A negative one is returned unchanged,
     * so -1 means no limit and any other negative is never valid. Non-numeric text is parsed as a
     * GMT date and shifted onto the elapsedRealtime clock. Any exception there gives 0, which
     * leaves valid false.
     */
    val expires: Long
        get() {
            val duration = this.duration?.toLongOrNull()
            return when {
                duration != null -> if (duration < 0) duration else timestamp + duration
                else -> try {
                    SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.ENGLISH).apply {
                        timeZone = TimeZone.getTimeZone("GMT")
                    }.parse(this.duration).time + SystemClock.elapsedRealtime() - System.currentTimeMillis()
                } catch (ignore: Exception) {
                    0
                }
            }
        }

    constructor(src: Parcel) : this() {
        id = src.readInt()
        // A null visibility is written as 0, and 0 is read back as null; isVisibleAt returns false
        // for both.
        visibility = src.readInt().let { if (it == 0) null else it }
        badge = src.readString()
        logo = src.readString()
        // A null string keeps the default "v" layout.
        layout = src.readString() ?: layout
        items = src.createTypedArrayList(Item.CREATOR)
        duration = src.readString()
        url = src.readString()
        // The timestamp is carried across, so the window keeps its original start.
        timestamp = src.readLong()
    }

    /**
     * Copies each non-null field from bean and keeps the current value wherever bean has null.
     * layout is non-null, so it is always replaced. A new duration restarts timestamp, so a
     * relative duration counts from this update.
     */
    fun update(bean: MissionBean) {
        bean.visibility?.let { visibility = it }
        bean.badge?.let { badge = it }
        bean.logo?.let { logo = it }
        layout = bean.layout
        bean.items?.let { items = it }
        bean.duration?.let { duration = it; timestamp = SystemClock.elapsedRealtime() }
        bean.url?.let { url = it }
    }

    /**
     * Tests one bit: with visibility 3, both VISIBLE_AT_LIST and VISIBLE_AT_ROOM match; with 2,
     * only VISIBLE_AT_ROOM does.
     */
    fun isVisibleAt(visibilityFlag: Int): Boolean {
        return visibility?.let { (visibilityFlag and it) != 0 } ?: false
    }


    override fun writeToParcel(dst: Parcel, flags: Int) {
        dst.writeInt(id)
        dst.writeInt(visibility ?: 0)
        dst.writeString(badge)
        dst.writeString(logo)
        dst.writeString(layout)
        dst.writeTypedList(items)
        dst.writeString(duration)
        dst.writeString(url)
        dst.writeLong(timestamp)
    }

    override fun describeContents(): Int {
        return 0
    }


}
