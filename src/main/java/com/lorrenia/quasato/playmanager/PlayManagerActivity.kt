/*
 * Runs a full-screen player page that stacks a playlist fragment and a control fragment in one
 * container, opened through the companion's launch with a slide-up entry animation. Closing from
 * the close icon or the back key plays the reverse animation and then stops the player service
 * when no media is current.
 */
package com.lorrenia.quasato.playmanager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.player.PlayerController
import com.lorrenia.quasato.player.playlist.PlayDataManager
import com.lorrenia.quasato.playmanager.ui.PlayControlFragment
import com.lorrenia.quasato.playmanager.ui.PlayListFragment

class PlayManagerActivity : BaseActivity() {

    private val ivClose: ImageView by bindView(R.id.iv_close)

    /**
     * A null context is ignored; a non-Activity context needs NEW_TASK because it has no task to
     * start into, and REORDER_TO_FRONT brings an existing instance forward instead of stacking a
     * second one.
     */
    companion object Launcher {
        @JvmStatic
        fun launch(context: Context?) {
            if (context != null) {
                val intent = Intent(context, PlayManagerActivity::class.java)
                val isActivity = context is Activity
                if (!isActivity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                context.startActivity(intent)
                // overridePendingTransition exists only on Activity, so other contexts get the
                // default transition.
                if (isActivity) {
                    (context as Activity).overridePendingTransition(R.anim.slide_in_up, R.anim.fade_out)
                }
            }
        }
    }

    override fun getPageName() = "player_list"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_manager)
        addFragments(savedInstanceState)
        setupListeners()
    }

    /**
     * A reused instance arrives here after REORDER_TO_FRONT and applies the same entry animation
     * again.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        overridePendingTransition(R.anim.slide_in_up, R.anim.fade_out)

    }

    private fun addFragments(savedInstanceState: Bundle?) {
        // After recreation the fragment manager restores both fragments itself, so adding them
        // again would duplicate them.
        if (savedInstanceState != null) return
        val playListFragment = PlayListFragment()
        val playControlFragment = PlayControlFragment()
        // Both go into root_view, with the control fragment added second.
        supportFragmentManager.beginTransaction()
            .add(R.id.root_view, playListFragment)
            .add(R.id.root_view, playControlFragment)
            .commit()
    }

    private fun setupListeners() {
        ivClose.setOnClickListener {
            finishWithAnimation()
            stopPlayerIfIdle()
        }
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // super.onBackPressed finishes the page, so the exit animation is set right after it.
        super.onBackPressed()
        overridePendingTransition(R.anim.fade_in, R.anim.exit_up_to_bottom)
        stopPlayerIfIdle()
    }

    private fun finishWithAnimation() {
        // The transition override must follow finish() to replace the default close animation.
        finish()
        overridePendingTransition(R.anim.fade_in, R.anim.exit_up_to_bottom)
    }

    // Stops the player service when no media is selected
    private fun stopPlayerIfIdle() {
        if (PlayDataManager.getCurrentMedia() == null) {
            PlayerController.get().stopService()
        }
    }

}
