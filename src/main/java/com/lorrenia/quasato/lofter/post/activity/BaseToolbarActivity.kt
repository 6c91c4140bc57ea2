/*
 * Prepares the window for the compose screens. It enables hardware acceleration, applies a dark or
 * light theme from the "theme_key" extra, sets the layout, and fills the toolbar title and
 * right-button text from intent extras with string-resource fallbacks. It then asks the subclass
 * to inflate its function and content panels into fixed container ids. A lazily created STProgress
 * backs showLoading and hideLoading.
 */
package com.lorrenia.quasato.lofter.post.activity

import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.lorrenia.common.view.STProgress
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R

/**
 * 主要负责工具栏初始化
 */
abstract class BaseToolbarActivity : BaseActivity() {

    val mToolbar: Toolbar by bindView(R.id.toolbar)
    val mBtnNext: TextView by bindView(R.id.btn_next)

    /**
     * Created on the first showLoading or hideLoading call, so calling hideLoading first still
     * builds the dialog before dismissing it.
     */
    private val mSTLoading: STProgress by lazy {
        STProgress(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 开启窗口硬件加速
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Set before super.onCreate and setContentView, so the flag is already on the window
            // before any layout is attached.
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        }
        super.onCreate(savedInstanceState)
        // The theme must be applied before setContentView so the layout inflates with the chosen
        // style.
        applyTheme()
        setContentView(R.layout.activity_picasso_layout)
        val argTitle = intent.getStringExtra("arg_title")
        val argRightButtonText = intent.getStringExtra("arg_right_button_text")
        // A null or empty extra falls back to the string resource, and the right button follows
        // the same rule.
        mToolbar.title = if (argTitle.isNullOrEmpty()) ResourceUtils.getString(R.string.post) else argTitle
        mBtnNext.text = if (argRightButtonText.isNullOrEmpty()) ResourceUtils.getString(R.string.send) else argRightButtonText
        // Runs after setContentView because both container ids come from that layout. The function
        // panel is inflated before the content panel.
        inflateFunctionPanel(R.id.function_panel)
        inflateContentPanel(R.id.content_panel)
    }

    abstract fun inflateFunctionPanel(id: Int)

    abstract fun inflateContentPanel(id: Int)

    private fun applyTheme() {
        val themeKey = intent.getStringExtra(KEY_THEME)
        // Any value other than "dark", including a missing extra, selects the light theme.
        if ("dark" == themeKey) {
            setTheme(R.style.AppTheme_NoActionBar_BaseTweet_Dark)
        } else {
            setTheme(R.style.AppTheme_NoActionBar_BaseTweet_Light)
        }
    }

    protected fun showLoading() {
        mSTLoading.show()
    }

    protected fun hideLoading() {
        mSTLoading.dismiss()
    }

    companion object {
        private const val KEY_THEME = "theme_key"
    }
}
