/*
 * Holds a message's ids, target, category, receiver, direction, sender, typed content, extra text,
 * mentions, timestamps and send and read states in a form that can cross an Android Parcel.
 * writeToParcel and the Parcel constructor must keep the same field order. Enums go out as their
 * integer codes, and the content is preceded by its class name so the reader can pick a class
 * loader. The two extra constructors leave id null; the shorter one also fills in values for a new
 * outgoing message.
 */
package com.lorrenia.imsdk.entity

import android.os.Parcel
import android.os.Parcelable
import com.lorrenia.imsdk.entity.content.ContentEntity
import com.lorrenia.imsdk.entity.content.UnknownContentEntity

data class MissiveEntity(
        var id: Long?,
        val serverId: Long,
        val clientId: Long,
        val targetId: Long,
        val category: Category2,
        val recierId: Long,
        var purposed: Direction,
        val user: UserEntity?,
        val type: String,
        val content: ContentEntity?,
        val extra: String?,
        val mention: MentionEntity?,
        val clientStamp: Long,
        var serverStamp: Long,
        var sendStatus: MissiveStatus,
        var readStatus: ReadStatus
) : Parcelable {

    /**
     * id is read with readValue rather than readLong because it may be null; this pairs with
     * writeValue in writeToParcel.
     */
    constructor(parcel: Parcel) : this(
            parcel.readValue(Long::class.java.classLoader) as Long?,
            parcel.readLong(),
            parcel.readLong(),
            parcel.readLong(),
            Category2.from(parcel.readInt()),
            parcel.readLong(),
            Direction.fromValue(parcel.readInt()),
            parcel.readParcelable<UserEntity>(UserEntity::class.java.classLoader),
            parcel.readString(),
            // Falls back to UnknownContentEntity when the stored content class cannot be loaded
            parcel.readParcelable(try {
                // When content was null its class name was written as null, so this throws and the
                // fallback loader is used; readParcelable then gives null content.
                Class.forName(parcel.readString())
            } catch (e: Exception) {
                UnknownContentEntity::class.java
            }.classLoader),
            parcel.readString(),
            parcel.readParcelable<MentionEntity>(MentionEntity::class.java.classLoader),
            parcel.readLong(),
            parcel.readLong(),
            MissiveStatus.from(parcel.readInt()),
            ReadStatus(parcel.readInt())
    )

    /**
     * Takes every field except id, which is left null.
     */
    constructor(
            serverId: Long,
            clientId: Long,
            targetId: Long,
            category: Category2,
            recierId: Long,
            purposed: Direction,
            user: UserEntity?,
            type: String,
            content: ContentEntity?,
            extra: String?,
            mention: MentionEntity?,
            clientStamp: Long,
            serverStamp: Long,
            sendStatus: MissiveStatus,
            readStatus: ReadStatus
    ) : this(
            null,
            serverId,
            clientId,
            targetId,
            category,
            recierId,
            purposed,
            user,
            type,
            content,
            extra,
            mention,
            clientStamp,
            serverStamp,
            sendStatus,
            readStatus
    )

    /**
     * Builds an outgoing message: serverId and clientId are 0, recierId copies targetId and the
     * direction is SEND. Each timestamp default reads the clock separately, so the two stamps can
     * differ slightly. The read status defaults to ReadStatus(1).
     */
    constructor(
            targetId: Long,
            category: Category2,
            user: UserEntity?,
            type: String,
            content: ContentEntity?,
            extra: String? = null,
            mention: MentionEntity? = null,
            clientStamp: Long = System.currentTimeMillis(),
            serverStamp: Long = System.currentTimeMillis(),
            sendStatus: MissiveStatus = MissiveStatus.UNKNOWN,
            readStatus: ReadStatus = ReadStatus(
                    1
            )
    ) : this(
            null,
            0,
            0,
            targetId,
            category,
            targetId,
            Direction.SEND,
            user,
            type,
            content,
            extra,
            mention,
            clientStamp,
            serverStamp,
            sendStatus,
            readStatus
    )

    /** The client's names for the session (its target), its kind, the users that it mentions and its read status. */
    val sessionId: Long get() = targetId
    /**
     * When ChatScene.from finds no match for the category, the scene falls back to SINGLE.
     */
    val chatScene: ChatScene get() = ChatScene.from(category) ?: ChatScene.SINGLE
    val options: MentionEntity? get() = mention
    val status: ReadStatus get() = readStatus

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(id)
        dest.writeLong(serverId)
        dest.writeLong(clientId)
        dest.writeLong(targetId)
        // Category and direction are stored as their integer codes and decoded with Category2.from
        // and Direction.fromValue; a direction code that fromValue does not know comes back as
        // UNKNOWN.
        dest.writeInt(category.value)
        dest.writeLong(recierId)
        dest.writeInt(purposed.value)
        dest.writeParcelable(user, flags)
        dest.writeString(type)
        // The class name has to come right before the content, because the reader loads that class
        // first to get the loader for readParcelable.
        dest.writeString(content?.javaClass?.name)
        dest.writeParcelable(content, flags)
        dest.writeString(extra)
        dest.writeParcelable(mention, flags)
        dest.writeLong(clientStamp)
        dest.writeLong(serverStamp)
        dest.writeInt(sendStatus.value)
        // Only the integer status is written, and the reader wraps it in a new ReadStatus.
        dest.writeInt(readStatus.status)
    }

    /**
     * Naming the companion CREATOR produces the static CREATOR field that Android uses to rebuild
     * instances and arrays.
     */
    companion object CREATOR : Parcelable.Creator<MissiveEntity> {
        override fun createFromParcel(parcel: Parcel): MissiveEntity {
            return MissiveEntity(parcel)
        }

        override fun newArray(size: Int): Array<MissiveEntity?> {
            return arrayOfNulls(size)
        }
    }
}
