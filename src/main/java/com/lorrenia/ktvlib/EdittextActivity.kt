/*
 * Shows an EditTextFragment built from intent extras (title, initial content, hint, maximum
 * length) and turns its callback into an activity result: cancel finishes with RESULT_CANCELED,
 * confirm returns the text under the result extra.
 */
package com.lorrenia.ktvlib

import android.content.Intent
import android.os.Bundle
import com.lorrenia.framework.fragment.BackHandlingFragment
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.fragment.FragmentHost
import com.lorrenia.framework.utils.ext.countCodePoints
import com.lorrenia.quasato.general.fragment.EditTextFragment

/**
 * 各种文本编辑弹框
 */
class EdittextActivity : BaseActivity(), FragmentHost,
    EditTextFragment.OnEditListener {

    private lateinit var fragment: EditTextFragment

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edittext)
    }

    override fun onContentChanged() {
        super.onContentChanged()
        // Missing string extras fall back to empty strings and a missing maximum to 0, which
        // onResult treats as no limit.
        fragment = EditTextFragment.newInstance(
            intent.getStringExtra(Intent.EXTRA_TITLE) ?: "",
            intent.getStringExtra("edit_content") ?: "",
            intent.getStringExtra("edit_hittext") ?: "",
            intent.getIntExtra("edit_maximum", 0)
        ).apply {
            setOnEditListener(this@EdittextActivity)
        }
        supportFragmentManager.beginTransaction().replace(R.id.stb_edittext, fragment).commit()
    }

    // action 0: cancelled, 1: confirmed
    override fun onResult(fragment: EditTextFragment, action: Int) {
        if (action == 0) {
            setResult(RESULT_CANCELED)
            finish()
        } else if (action == 1) {
            // The text is measured with countCodePoints; when that count exceeds a nonzero
            // maxCount, nothing happens, so the activity stays open with no result set, and any
            // action other than 0 or 1 is likewise ignored.
            if (fragment.maxCount == 0 || fragment.text.countCodePoints() <= fragment.maxCount) {
                val data = Intent().apply {
                    putExtra("result", fragment.text)
                }
                setResult(RESULT_OK, data)
                finish()
            }
        }
    }

    override fun registerFragment(fragment: BackHandlingFragment) {
        // do nothing
    }
}
