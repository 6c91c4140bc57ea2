/*
 * Plays a single MediaItem read from the "key_video_item" extra inside a VideoPreviewFragment, and
 * finishes at once if the extra is missing. Opening and closing both use the fade in and fade out
 * animation, and the close button finishes the screen.
 */
package com.lorrenia.quasato.lofter.post.activity

import android.os.Bundle
import android.widget.ImageView
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.photoalbum.internal.entity.MediaItem
import com.lorrenia.photoalbum.internal.ui.VideoPreviewFragment
import com.lorrenia.quasato.R

/**
 * 视频播放界面
 */
class PostPreviewVideoActivity : BaseActivity() {

    private val ivClose: ImageView by bindView(R.id.iv_close)

    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(R.anim.alpha_fade_in, R.anim.alpha_fade_out)
        super.onCreate(savedInstanceState)
        val item = intent.getParcelableExtra<MediaItem>(KEY_VIDEO_ITEM)
        // Returning before setContentView means no layout is inflated and the close button is
        // never bound.
        if (item == null) {
            finish()
            return
        }


        setContentView(R.layout.activity_post_preview_video)
        ivClose.setOnClickListener {
            finish()
        }

        // The fragment receives the whole item and handles playback, while this activity only
        // hosts it.
        val fragment = VideoPreviewFragment.newInstance(item)
        supportFragmentManager.beginTransaction()
                .add(R.id.preview_container, fragment)
                .commit()

    }

    override fun finish() {
        // Applying the fade after super.finish gives the close the same animation as the opening.
        super.finish()
        overridePendingTransition(R.anim.alpha_fade_in, R.anim.alpha_fade_out)
    }


    companion object {
        private const val KEY_VIDEO_ITEM = "key_video_item"
    }
}
