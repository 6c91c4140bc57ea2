/*
 * Holds a draft's text fields and an optional PublishRecordBean so they can travel through a
 * Parcel as an Attachment whose type is 6. The Parcel constructor reads values in exactly the
 * order writeToParcel writes them: title, content, tag, location, cover, audio, then record.
 * Changing the order on one side without the other shifts every later value into the wrong field.
 * CREATOR is what Android uses to rebuild instances and arrays from a Parcel.
 */
package com.lorrenia.quasato.lofter.composer.record

import android.os.Parcel
import android.os.Parcelable
import com.lorrenia.quasato.general.bean.PublishRecordBean
import com.lorrenia.quasato.lofter.composer.base.Attachment

class ComposerDraft : Attachment {
    private var draftTitle: String? = null
    var draftContent: String? = null
    var draftTag: String? = null
    private var draftLocation: String? = null
    var draftCover: String? = null
    var draftAudio: String? = null
    var record: PublishRecordBean? = null

    constructor() {}

    /**
     * Must mirror writeToParcel field for field. All six strings may come back null, because
     * writeString accepts null.
     */
    constructor(`in`: Parcel) : this() {
        draftTitle = `in`.readString()
        draftContent = `in`.readString()
        draftTag = `in`.readString()
        draftLocation = `in`.readString()
        draftCover = `in`.readString()
        draftAudio = `in`.readString()
        // A null record written by writeParcelable reads back as null. The PublishRecordBean class
        // loader is needed to resolve that class.
        record = `in`.readParcelable(PublishRecordBean::class.java.classLoader)
    }

    fun setDraftTitle(draftTitle: String?) {
        this.draftTitle = draftTitle
    }

    fun setDraftLocation(draftLocation: String?) {
        this.draftLocation = draftLocation
    }

    /**
     * The same value 6 is returned by CoverPresenter.type and RecordElementView.getType.
     */
    override val type: Int
        get() = 6

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(draftTitle)
        dest.writeString(draftContent)
        dest.writeString(draftTag)
        dest.writeString(draftLocation)
        dest.writeString(draftCover)
        dest.writeString(draftAudio)
        dest.writeParcelable(record, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ComposerDraft> {

        override fun createFromParcel(parcel: Parcel): ComposerDraft = ComposerDraft(parcel)

        override fun newArray(size: Int): Array<ComposerDraft?> = arrayOfNulls(size)
    }
}
