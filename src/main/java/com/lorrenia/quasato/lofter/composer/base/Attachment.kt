package com.lorrenia.quasato.lofter.composer.base

import android.os.Parcelable

/**
 * One part of a post in the composer (its text, its images ...), kept in a parcel with the
 * composer's state. The type names the composer item that shows it.
 */
abstract class Attachment : Parcelable {

    abstract val type: Int
}
