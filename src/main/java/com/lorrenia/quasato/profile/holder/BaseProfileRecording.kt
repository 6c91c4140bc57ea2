/*
 * Gives profile recording types a shared Recordings base. One can be built empty, restored from a
 * Parcel through the parent's reader, or made by copying seven chosen properties from another
 * Recordings; any other property keeps whatever the no-arg super() leaves.
 */
package com.lorrenia.quasato.profile.holder

import android.os.Parcel
import com.lorrenia.quasato.general.bean.Recordings

abstract class BaseProfileRecording : Recordings {

    constructor() : super()

    constructor(src: Recordings) : super() {
        this.recording = src.recording
        this.user = src.user
        this.song = src.song
        this.shared_by = src.shared_by
        this.user_invite = src.user_invite
        this.contest = src.contest
        this.star = src.star
    }

    constructor(src: Parcel) : super(src)

}
