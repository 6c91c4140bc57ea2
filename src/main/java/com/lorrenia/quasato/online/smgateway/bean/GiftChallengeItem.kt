/*
 * Holds one gift challenge in a room: ids, current score, result code, the user and the operating
 * user, plus a nested GiftChallengeInfo. parseProto copies each field from a
 * ChallengeProto.ChallengeItem, builds the nested info through GiftChallengeInfo.parseProto, and
 * returns this for chaining. The Parcelable methods exchange one leading int, and createFromParcel
 * returns a fresh item when that int is nonzero, or null otherwise.
 */
package com.lorrenia.quasato.online.smgateway.bean

import android.os.Parcel
import android.os.Parcelable

import com.lorrenia.framework.smgateway.proto.ChallengeProto

class GiftChallengeItem : Parcelable {
    @JvmField
    var info: GiftChallengeInfo? = null
    @JvmField
    var roomId: Long = 0
    @JvmField
    var challengeId: Long = 0
    @JvmField
    var currentScore = 0
    @JvmField
    var challengeResult = 0
    @JvmField
    var userId: Long = 0
    @JvmField
    var userName: String? = null
    @JvmField
    var opUserId: Long = 0
    @JvmField
    var opUserName: String? = null
    fun parseProto(challengeItem: ChallengeProto.ChallengeItem): GiftChallengeItem {
        challengeId = challengeItem.getChallengeId()
        roomId = challengeItem.getRoomId()
        // Protobuf getters return a default message when the field is absent, so info becomes a
        // zero-filled GiftChallengeInfo rather than null.
        info = GiftChallengeInfo().parseProto(challengeItem.getInfo())
        currentScore = challengeItem.getCurrentScore()
        challengeResult = challengeItem.getChallengeResult()
        userId = challengeItem.getUserId()
        userName = challengeItem.getUserName()
        opUserId = challengeItem.getOpUserId()
        opUserName = challengeItem.getOpUserName()
        return this
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    class Creator : Parcelable.Creator<GiftChallengeItem> {
        override fun createFromParcel(source: Parcel): GiftChallengeItem? {
            return if (source.readInt() != 0) GiftChallengeItem() else null
        }

        override fun newArray(size: Int): Array<GiftChallengeItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        const val RESULT_ONGOING = 0
        const val RESULT_SUCCESS = 1
        const val RESULT_FAILURE = 2
        const val RESULT_CLOSURE = 3
        @JvmField
        val CREATOR: Parcelable.Creator<GiftChallengeItem> = Creator()
    }
}
