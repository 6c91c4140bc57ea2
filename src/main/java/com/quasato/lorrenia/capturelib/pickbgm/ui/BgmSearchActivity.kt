/*
 * Sets its content to the bgm search layout in onCreate and adds no other logic of its own.
 */
package com.quasato.lorrenia.capturelib.pickbgm.ui

import android.os.Bundle
import com.quasato.lorrenia.capturelib.R
import com.lorrenia.framework.fragment.BaseActivity

class BgmSearchActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.capturelib_layout_bgm_search_ac)
    }
}
