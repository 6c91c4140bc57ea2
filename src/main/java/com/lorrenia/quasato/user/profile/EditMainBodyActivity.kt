/*
 * Screen for editing the profile signature: it shows a toolbar whose back arrow closes the screen
 * and an input prefilled from the profile_signature intent extra, with an InfoPresenterImpl
 * created as its presenter.
 */
package com.lorrenia.quasato.user.profile

import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.user.R

/**
 * 编辑签名
 */
class EditMainBodyActivity : BaseMvpActivity<InfoContract.InfoPresenter, InfoContract.InfoView>(), InfoContract.InfoView {

    override fun createPresenter(): InfoContract.InfoPresenter = InfoPresenterImpl()

    /**
     * Read once on first use; a missing extra yields null, which leaves the input empty.
     */
    private val mStrSignature: String? by lazy {
        intent.getStringExtra("profile_signature")
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_activity_edit_main_body)
        // Runs after setContentView because it works on views from that layout.
        initViews()
    }

    private fun initViews() {
        setSupportActionBar(mToolbar)
        mToolbar.setNavigationOnClickListener {
            finish()
        }
        mInput.setText(mStrSignature)
    }

    /** toolbar*/
    private val mToolbar: Toolbar by bindView(R.id.toolbar)

    /** 输入框*/
    private val mInput: EditText by bindView(R.id.edt_content)

}
