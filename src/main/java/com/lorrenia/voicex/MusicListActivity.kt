/*
 * Hosts the music list screen. onCreate inflates activity_music_list and initializes MusicPlayer
 * before the page is used. The companion start() launches the activity from any Context with a
 * plain Intent. The page reports the fixed name "music_list_page".
 */
package com.lorrenia.voicex

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.ktvlib.R
import com.lorrenia.voicex.music.MusicPlayer

class MusicListActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music_list)
        MusicPlayer.initPlayer()
    }

    override fun getPageName(): String {
        return "music_list_page"
    }

    companion object {
        fun start(ctx:Context){
            ctx.startActivity(Intent(ctx, MusicListActivity::class.java))
        }
    }
}
