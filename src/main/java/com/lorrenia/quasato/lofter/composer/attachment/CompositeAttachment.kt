package com.lorrenia.quasato.lofter.composer.attachment

import android.os.Parcel
import android.os.Parcelable
import com.lorrenia.quasato.lofter.composer.base.Attachment

/**
 * All the parts of one post in the composer, at most one of each type; [id] is the tweet draft
 * that it was opened from or saved as, [captureDraftId] the capture draft that made its media.
 */
class CompositeAttachment() : Parcelable {
    var id: Long? = null
    var captureDraftId: Long? = null
    private val attachments = mutableListOf<Attachment>()

    /** Adds [attachment] in place of the one of its type. */
    fun addAttachment(attachment: Attachment) {
        attachments.removeAll { it.type == attachment.type }
        attachments.add(attachment)
    }

    fun getAttachment(type: Int): Attachment? = attachments.find { it.type == type }

    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Long::class.java.classLoader) as Long?
        captureDraftId = parcel.readValue(Long::class.java.classLoader) as Long?
        repeat(parcel.readInt()) {
            parcel.readParcelable<Attachment>(Attachment::class.java.classLoader)?.let { attachments.add(it) }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeValue(captureDraftId)
        parcel.writeInt(attachments.size)
        attachments.forEach { parcel.writeParcelable(it, flags) }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CompositeAttachment> {
        override fun createFromParcel(parcel: Parcel): CompositeAttachment = CompositeAttachment(parcel)
        override fun newArray(size: Int): Array<CompositeAttachment?> = arrayOfNulls(size)
    }
}
