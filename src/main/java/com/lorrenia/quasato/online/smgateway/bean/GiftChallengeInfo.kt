/*
 * Holds one gift challenge's time, score, fail type and repeat flag, copied from a
 * ChallengeProto.ChallengeInfo by parseProto, which returns the same object so calls can chain.
 * Across Android Parcels, writeToParcel writes a presence marker and then the fields, and CREATOR
 * reads them back in the same order.
 */
package com.lorrenia.quasato.online.smgateway.bean

import android.os.Parcel
import android.os.Parcelable

import com.lorrenia.framework.smgateway.proto.ChallengeProto

class GiftChallengeInfo : Parcelable {
    @JvmField
    var challengeTime = 0
    @JvmField
    var challengeScore = 0
    @JvmField
    var failType = 0
    @JvmField
    var isRepeat = false
    fun parseProto(challengeInfo: ChallengeProto.ChallengeInfo): GiftChallengeInfo {
        challengeTime = challengeInfo.getChallengeTime()
        challengeScore = challengeInfo.getChallengeScore()
        failType = challengeInfo.getFailType()
        isRepeat = challengeInfo.getIsRepeat()
        return this
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes five ints: a leading 1, which createFromParcel takes to mean non-null, then the
     * fields, with isRepeat as 1 or 0. Time 30, score 850, fail type 1 and repeat true give 1, 30,
     * 850, 1, 1.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
        dest.writeInt(challengeTime)
        dest.writeInt(challengeScore)
        dest.writeInt(failType)
        dest.writeInt(if (isRepeat) 1 else 0)
    }

    class Creator : Parcelable.Creator<GiftChallengeInfo> {
        override fun createFromParcel(source: Parcel): GiftChallengeInfo? {
            return if (source.readInt() != 0) GiftChallengeInfo().also {
                it.challengeTime = source.readInt()
                it.challengeScore = source.readInt()
                it.failType = source.readInt()
                it.isRepeat = source.readInt() != 0
            } else null
        }

        override fun newArray(size: Int): Array<GiftChallengeInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        const val FAIL_TYPE_STOP_SING = 1
        @JvmField
        val CREATOR: Parcelable.Creator<GiftChallengeInfo> = Creator()
    }
}
