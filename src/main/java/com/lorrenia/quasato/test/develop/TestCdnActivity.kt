/*
 * Provides a developer screen that shows whether multi-CDN is active and can force a CDN config
 * refresh. onCreate builds the whole UI in code with Anko. At the top is a bar whose navigation
 * icon closes the activity. Below it is a CdnSwitchView row whose status text is decided once from
 * the API level and a remote flag; tapping the row opens TestActivity1. Last comes a button that
 * calls CdnSpeedTester.refreshConfig with force set.
 */
package com.lorrenia.quasato.test.develop

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.lorrenia.common.view.TranslucentTopBar
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.preferences.RemoteConfigManager
import com.lorrenia.framework.utils.ext.setBackgroundColorID
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.network.multicdn.CdnSpeedTester
import com.lorrenia.quasato.test.TestActivity1
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.applyRecursively
import org.jetbrains.anko.button
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class TestCdnActivity : BaseActivity() {

    companion object {
        /**
         * Opens the screen with an explicit intent that carries no extras, so the screen needs
         * nothing from its caller.
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, TestCdnActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        verticalLayout {
            setBackgroundColorID(R.color.app_bg)
            layoutParams = LinearLayout.LayoutParams(matchParent, matchParent)
            orientation = LinearLayout.VERTICAL
            // Forces left-to-right layout, so in a right-to-left locale the rows keep their left
            // and right placement.
            layoutDirection = View.LAYOUT_DIRECTION_LTR

            ankoView({ TranslucentTopBar(it) }, theme = 0) {
                toolbar {
                    title = "Test Cdn"
                    setNavigationOnClickListener {
                        finish()
                    }
                }.applyRecursively { }
            }.lparams(width = matchParent, height = wrapContent)

            ankoView({ CdnSwitchView(it) }, theme = 0) {
                title.text = "Cdn 功能开关状态"
                // The text reads on only when the device runs Lollipop (API 21) or later and the
                // multi_cdn remote flag is true. If either check fails, it reads off or
                // unsupported. It is set only here, so a later change to the flag shows only after
                // the activity is recreated.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && RemoteConfigManager.getFlag("multi_cdn")) {
                    content.text = "开启"
                } else {
                    content.text = "关闭 或 不支持"
                }
            }.setOnClickListener {
                startActivity<TestActivity1>()
            }

            button("Test Cdn") {
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
                setOnClickListener {
                    // The screen gives no visible result of the refresh, so any effect has to be
                    // observed elsewhere.
                    CdnSpeedTester.refreshConfig(force = true)
                }
            }
        }
    }


}
