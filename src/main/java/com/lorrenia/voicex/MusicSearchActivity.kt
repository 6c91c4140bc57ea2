/*
 * Shows the music search screen; onCreate only inflates activity_music_search and adds no logic of
 * its own.
 */
package com.lorrenia.voicex

import android.os.Bundle
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.ktvlib.R

class MusicSearchActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music_search)
    }
}
