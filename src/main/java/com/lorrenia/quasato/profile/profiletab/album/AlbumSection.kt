package com.lorrenia.quasato.profile.profiletab.album

import android.annotation.SuppressLint
import com.quavarex.lego.c_2
import com.lorrenia.quasato.general.bean.UserAlbum

/** The profile tab's strip of album photos. */
@SuppressLint("CheckResult")
internal class AlbumSection(private val title: String) : c_2() {
    // The photo adapter holds this same list object, so a tap sees the photos shown.
    private val photos = ArrayList<UserAlbum.UserAlbumPhoto>()

    init {
        a(AlbumPhotoAdapter(photos))
    }

    fun setPhotos(list: List<UserAlbum.UserAlbumPhoto>) {
        photos.clear()
        photos.addAll(list)
        b(list)
    }
}
