/*
 * Hosts the song search layout as a bare activity with no logic of its own beyond closing the
 * keyboard.
 */
package com.lorrenia.recorder.recorderlib.picksong.ui

import android.os.Bundle
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.utils.keyboard.KeyboardUtils
import com.lorrenia.recorder.recorderlib.R

class RecordSongSearchActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.recorderlib_layout_song_search_ac)
    }

    override fun onDestroy() {
        // Closes the soft keyboard as the activity goes away, before the base class tears down.
        KeyboardUtils.hideKeyboard(this)
        super.onDestroy()
    }
}
