package com.quasato.lorrenia.capturelib.pickbgm

import android.os.Bundle
import com.quasato.lorrenia.capturelib.R
import com.quasato.lorrenia.capturelib.pickbgm.ui.PickBgmFragment
import com.lorrenia.framework.fragment.BaseActivity

/**
 * The background music picker as a page: hosts the picker, which answers with the chosen (and
 * trimmed) music under "extra_bgm_result". The caller passes the music in use ("current_bgm_id")
 * and where it picks from ("pick_from").
 */
class PickBgmActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.capturelib_activity_pick_bgm)
        if (savedInstanceState == null) {
            val currentBgmId = intent.getStringExtra("current_bgm_id")
            val fragment = PickBgmFragment(currentBgmId).apply {
                arguments = Bundle().apply { putString("tabKey", currentBgmId) }
            }
            supportFragmentManager.beginTransaction()
                .replace(R.id.fl_container_capturelib_activity_pick_bgm, fragment)
                .commit()
        }
    }

    override fun getPageName(): String = "pick_bgm"
}
