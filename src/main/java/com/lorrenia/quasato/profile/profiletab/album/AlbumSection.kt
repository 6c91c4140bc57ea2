package com.lorrenia.quasato.profile.profiletab.album

import android.annotation.SuppressLint
import com.quavarex.lego.DelegateAdapter
import com.lorrenia.quasato.general.bean.UserAlbum

@SuppressLint("CheckResult")
internal class AlbumSection(private val title: String) : DelegateAdapter() {
    init {
        canShowEmpty = true
        canShowLoadMore = false
        // The cast does not copy, so the photo adapter holds the same list object as data.
        val realData = data as List<UserAlbum.UserAlbumPhoto>
        setAdapter(AlbumPhotoAdapter(realData))
    }

}
