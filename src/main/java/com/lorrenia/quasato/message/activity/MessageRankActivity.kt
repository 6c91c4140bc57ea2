/*
 * Shows ranking notifications: it adds the ranking fragment to the container, then overlays a
 * full-width bar pinned to the bottom of the root view. Tapping the bar records a tracking click.
 * If a user id is available, it then opens the user's rank detail page with "rankrecords" as the
 * last argument.
 */
package com.lorrenia.quasato.message.activity

import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.fragment.RankFragment
import com.lorrenia.quasato.message.tracker.MessageTracker
import com.lorrenia.quasato.profile.rank.UserRankDetailActivity
import com.lorrenia.quasato.user.UserManager

class MessageRankActivity : MessageActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mToolbar.setTitle(getString(R.string.notification_subtype_ranking))
        val trans = supportFragmentManager.beginTransaction()
        trans.add(
            R.id.fl_fragment_container,
            RankFragment.newInstance(getCurrentPageName(), getSourceName()) as Fragment
        )
        trans.commit()
        addCheckAllButton()
    }

    private fun addCheckAllButton() {
        // The bar height is 50dp converted to pixels, since LayoutParams take pixel sizes.
        val height = ResourceUtils.dp2px(50F)
        val textView = TextView(this)
        textView.gravity = Gravity.CENTER
        textView.text = ResourceUtils.getString(R.string.notification_ranking_check_all_rankings)
        textView.isAllCaps = true
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
        textView.typeface = Typeface.DEFAULT_BOLD
        textView.setTextColor(ResourceUtils.getColor(R.color.white))
        textView.setBackgroundColor(ResourceUtils.getColor(R.color.common_base_color))
        val params =
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                height
            )
        // This rule takes effect only if mRootView is a RelativeLayout; the bar then covers the
        // bottom 50dp of the content.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        mRootView.addView(textView, params)
        textView.setOnClickListener {
            MessageTracker.trackCheckAllRankingsClick()
            // Without a user id the tap is still tracked but opens nothing.
            UserManager.getUserId()?.let {
                UserRankDetailActivity.start(this, it, "rankrecords")
            }
        }
    }

    override fun getCurrentPageName(): String = "notification_ranking_detail"
}
