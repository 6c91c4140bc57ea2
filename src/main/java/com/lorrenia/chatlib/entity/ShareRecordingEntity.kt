/*
 * Carries the payload of a shared-recording chat message and converts it two ways: to and from
 * ShareRecording protobuf bytes, and to and from an Android Parcel. The bytes path runs through
 * the ByteArray constructor and encode(). The Parcel path runs through writeToParcel and CREATOR,
 * which must read fields in exactly the order they are written. The two paths treat nulls
 * differently: encode turns a null into a protobuf default, while the Parcel keeps it.
 */
package com.lorrenia.chatlib.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.google.protobuf.InvalidProtocolBufferException
import com.lorrenia.chatlib.proto.ShareRecording
import com.lorrenia.imsdk.entity.content.ContentEntity
import com.lorrenia.imsdk.entity.content.ContentType

@ContentType("share_recording")
data class ShareRecordingEntity(
    @SerializedName("ownerId") var ownerId:Long? = null,
    @SerializedName("ownerAvatar") var ownerAvatar:String? = null,
    @SerializedName("ownerName") var ownerName:String? = null,
    @SerializedName("ownerIsVerified") var ownerIsVerified:Boolean = false,
    @SerializedName("inviteChorus") var inviteChorus:Boolean = false,
    @SerializedName("recordingCover") var recordingCover:String? = null,
    @SerializedName("recordingName") var recordingName:String? = null,
    @SerializedName("recordingDesc") var recordingDesc:String? = null,
    @SerializedName("recordingId") var recordingId:String? = null
) : ContentEntity() {

    /**
     * Parses the bytes and hands the message to the proto constructor; malformed input throws
     * InvalidProtocolBufferException before any field is set.
     */
    @Throws(InvalidProtocolBufferException::class)
    constructor(bytes:ByteArray) : this(ShareRecording.parseFrom(bytes))

    /**
     * Arguments are positional and must follow the primary constructor's order. Unset proto fields
     * read back as defaults, so they arrive as 0L or an empty string, never null.
     */
    constructor(proto: ShareRecording) : this(
        proto.ownerId, proto.ownerAvatar, proto.ownerName, proto.ownerIsVerified, proto.inviteChorus,
        proto.recordingCover, proto.recordingName, proto.recordingDesc, proto.recordingId
    )

    /**
     * Every nullable field is replaced with a default because the protobuf builder setters do not
     * accept null. For example, ownerId = null encodes as 0 and decodes as 0L, so a round trip
     * loses the null.
     */
    override fun encode(): ByteArray {
        return ShareRecording.newBuilder()
            .setOwnerId(ownerId ?: 0L)
            .setOwnerAvatar(ownerAvatar ?: "")
            .setOwnerName(ownerName ?: "")
            .setOwnerIsVerified(ownerIsVerified)
            .setInviteChorus(inviteChorus)
            .setRecordingCover(recordingCover ?: "")
            .setRecordingName(recordingName ?: "")
            .setRecordingDesc(recordingDesc ?: "")
            .setRecordingId(recordingId ?: "")
            .build().toByteArray()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes an int presence flag (1 or 0) and follows it with the long only when ownerId is
        // present; createFromParcel reads the flag first to decide whether a long follows.
        if (ownerId != null) {
            dest.writeInt(1)
            dest.writeLong(ownerId!!)
        } else {
            dest.writeInt(0)
        }
        // Parcel strings may be null and come back as null, so, unlike encode, this path keeps the
        // nulls in these fields.
        dest.writeString(ownerAvatar)
        dest.writeString(ownerName)
        // Booleans are stored as ints 1 or 0 and read back as "not 0".
        dest.writeInt(if (ownerIsVerified) 1 else 0)
        dest.writeInt(if (inviteChorus) 1 else 0)
        dest.writeString(recordingCover)
        dest.writeString(recordingName)
        dest.writeString(recordingDesc)
        dest.writeString(recordingId)
    }

    companion object {
        /**
         * Reads fields in exactly the order writeToParcel writes them; reordering either side
         * shifts every later field onto the wrong value.
         */
        @JvmField val CREATOR = object : Parcelable.Creator<ShareRecordingEntity> {
            override fun createFromParcel(source: Parcel) : ShareRecordingEntity {
                return ShareRecordingEntity(
                    ownerId = if (source.readInt() != 0) source.readLong() else null,
                    ownerAvatar = source.readString(),
                    ownerName = source.readString(),
                    ownerIsVerified = source.readInt() != 0,
                    inviteChorus = source.readInt() != 0,
                    recordingCover = source.readString(),
                    recordingName = source.readString(),
                    recordingDesc = source.readString(),
                    recordingId = source.readString()
                )
            }

            override fun newArray(size: Int): Array<ShareRecordingEntity?> {
                return arrayOfNulls(size)
            }
        }
    }
}
