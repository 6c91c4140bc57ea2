/*
 * Presenter contract for the music folder screen: load folders, handle a possibly null Intent, and
 * return the selected music list, which may be null.
 */
package com.lorrenia.voicex.callback

import android.content.Intent
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.quasato.general.db.voicex.bean.LocalMusicBean
import java.util.ArrayList

abstract class MusicFolderPresenter : BasePresenter<MusicFolderView>() {
    abstract fun loadMusicFolders()

    abstract fun handleFolderIntent(intent: Intent?)

    abstract fun getSelectedMusic(): ArrayList<LocalMusicBean>?
}
