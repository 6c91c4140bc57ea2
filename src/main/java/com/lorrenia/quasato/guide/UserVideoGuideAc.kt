/*
 * Shows a video guide. start() puts a GuideVideoBean into the intent. onCreate marks the guide as
 * shown, reads the bean back and adds a VideoGuideFragment built from it to the layout's
 * container. The activity's transitions are turned off when it opens and when it closes.
 */
package com.lorrenia.quasato.guide

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lorrenia.framework.fragment.BaseSwipeBackActivity
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.quasato.R
import com.lorrenia.quasato.guide.newuser.VideoGuideFragment
import com.lorrenia.quasato.guide.newuser.bean.GuideVideoBean

class UserVideoGuideAc : BaseSwipeBackActivity() {

    companion object Launcher {
        fun start(context: Context?, guideVideoBean: GuideVideoBean) {
            val intent = Intent(context, UserVideoGuideAc::class.java)
            intent.putExtra("guide_video", guideVideoBean)
            context?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the bean is checked, so the guide counts as shown even if the extra is
        // missing and no fragment is added.
        AppPreferences.hadShownUserGuide = true
        // Zero animations remove the opening transition.
        overridePendingTransition(0, 0)
        setContentView(R.layout.layout_guide_video)
        val guideVideo: GuideVideoBean? = intent?.getParcelableExtra("guide_video")

        // Without a bean the layout stays empty.
        guideVideo?.let {
            val fragment = VideoGuideFragment.newInstance(it)
            supportFragmentManager.beginTransaction().add(R.id.lyt_video, fragment).commit()
        }
    }

    override fun finish() {
        super.finish()
        // Called right after finish() so the closing animation is suppressed as well.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Repeated here; the closing animation itself is suppressed in finish().
        overridePendingTransition(0, 0)
    }

    override fun onPrepare() {
    }

    override fun isSwipeBackEnabled(): Boolean {
        return true
    }
}
