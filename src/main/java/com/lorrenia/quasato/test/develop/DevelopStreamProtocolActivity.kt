/*
 * Builds a developer screen in code with Anko: a top bar whose navigation button closes the
 * activity, and a scrolling list with one checkbox row per entry in
 * LiveInterface.streamTypeSupportAll. Each row's checkbox starts from
 * LiveInterface.isValIdStreamType and writes every toggle straight back through
 * LiveInterface.setStreamTypeSupport, so the screen keeps no state of its own. The companion start
 * method launches the screen from any Context.
 */
package com.lorrenia.quasato.test.develop

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import com.lorrenia.common.view.TranslucentTopBar
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.utils.ext.setBackgroundColorID
import com.lorrenia.quasato.R
import com.lorrenia.quasato.liveinterfacelib.LiveInterface
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.applyRecursively
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

class DevelopStreamProtocolActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        verticalLayout {
            lparams(height = matchParent, width = matchParent)
            orientation = LinearLayout.VERTICAL
            // Layout direction is forced to left-to-right so the rows keep the same arrangement in
            // right-to-left locales.
            layoutDirection = View.LAYOUT_DIRECTION_LTR

            ankoView({ TranslucentTopBar(it) }, theme = 0) {
                toolbar {
                    title = "Develop"
                    setNavigationOnClickListener {
                        finish()
                    }
                }.applyRecursively { } // no-op pass over the toolbar's views
            }.lparams(height = wrapContent, width = matchParent)

            scrollView {
                lparams(height = matchParent, width = matchParent)
                verticalLayout {
                    orientation = LinearLayout.VERTICAL
                    lparams(height = wrapContent, width = matchParent)
                    setBackgroundColorID(R.color.app_bg)

                    LiveInterface.streamTypeSupportAll.forEach {
                        // Inside the factory lambda `it` is the Context, but inside the init block
                        // `it` is the forEach stream type, which serves as both the row label and
                        // the key passed to LiveInterface.
                        ankoView({ CdnSwitchView(it) }, theme = 0) {
                            title.text = it
                            checkbox.visibility = View.VISIBLE
                            // The checked state is set before the listener is attached, so this
                            // initial assignment does not call setStreamTypeSupport.
                            checkbox.isChecked = LiveInterface.isValIdStreamType(it)
                            // The listener captures this row's stream type and applies each change
                            // at once, with no separate save step.
                            val al = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                                LiveInterface.setStreamTypeSupport(it, isChecked)
                            }
                            checkbox.setOnCheckedChangeListener(al)
                        }
                    }

                    textView {
                        textSize = 12f
                        text = ""
                    }.lparams(-2, -2) {
                        horizontalMargin = dip(12)
                    }
                }
            }
            setBackgroundColorID(R.color.app_bg)
        }
    }

    /**
     * Because the companion is named Companion2, Java callers reach start through
     * DevelopStreamProtocolActivity.Companion2, while Kotlin callers write
     * DevelopStreamProtocolActivity.start.
     */
    companion object Companion2 {
        fun start(context: Context) {
            val intent = Intent(context, DevelopStreamProtocolActivity::class.java)
            context.startActivity(intent)
        }
    }
}
