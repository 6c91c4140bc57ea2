/*
 * Holds the PK rating display data that Gson fills from JSON keys such as rating_icon, and lets it
 * pass between Android components as a Parcelable. writeToParcel writes the six strings in a fixed
 * order, and the Parcel constructor reads them back in that same order.
 */
package com.lorrenia.quasato.live.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class LivePkRating(
	@SerializedName ("rating_icon") var ratingIcon :String,//	rating_icon String PK评级的icon
	@SerializedName ("rating_bg") var ratingBg :String,//	rating_bg String PK评级的背景色的值
    @SerializedName ("rating_bg_rtl") var ratingBgRtl :String,//rating_bg_rtl String 阿拉伯语
	@SerializedName ("rating_text") var ratingText :String,//	rating_text String PK评级文案
	@SerializedName ("jump_target") var jumpTarget :String,//	jump_target String PK评级的点击跳转连接
	@SerializedName ("rating_text_color") var ratingTextColor :String//	rating_text_color String PK评级文案的色值

): Parcelable {
	/**
	 * Fields are read by position, so this order must match writeToParcel exactly. Any new field
	 * has to go in at the same position in both places.
	 */
	constructor(parcel: Parcel) : this(
			parcel.readString(),
			parcel.readString(),
			parcel.readString(),
			parcel.readString(),
			parcel.readString(),
			parcel.readString()) {
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(ratingIcon)
		parcel.writeString(ratingBg)
		parcel.writeString(ratingBgRtl)
		parcel.writeString(ratingText)
		parcel.writeString(jumpTarget)
		parcel.writeString(ratingTextColor)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<LivePkRating> {
		override fun createFromParcel(parcel: Parcel): LivePkRating {
			return LivePkRating(parcel)
		}

		override fun newArray(size: Int): Array<LivePkRating?> {
			return arrayOfNulls(size)
		}
	}


}
