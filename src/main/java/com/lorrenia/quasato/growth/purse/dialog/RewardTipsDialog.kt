/*
 * Shows a reward prompt whose title, money text, icon and action button come from public
 * properties, which must be set before the dialog is first shown because onCreate reads them only
 * once, through initView. Each piece with no value is hidden. A tap on the action button opens the
 * optional URL, runs the callback, logs a click and dismisses the dialog, while the close icon
 * cancels it. Show, click and detach events are all logged under "reward_task" with the page, the
 * user key and the same parameter map.
 */
package com.lorrenia.quasato.growth.purse.dialog

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.collection.ArrayMap
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import java.util.regex.Pattern

class RewardTipsDialog(context: Context, theme: Int) : AppCompatDialog(context, theme) {
    private val tvTitle: TextView by bindView(R.id.tv_title)
    private val tvMoney: TextView by bindView(R.id.tv_money)
    private val tvAction: Button by bindView(R.id.tv_action)
    private val imageView: ImageView by bindView(R.id.iv_icon)
    private val ivClose: ImageView by bindView(R.id.iv_close)
    /**
     * A null or blank value hides both the action button and the close icon.
     */
    var action: String? = null
    var actionUrl: String? = null
    var money: String? = null
    var icon: String? = null
    var title: String? = null
    var page: String? = null
    var dialogName: String? = null
    var showPage: String? = null
    /**
     * Invoked with the dialog as receiver after any URL is opened and before the click is logged;
     * the click handler does not use its Boolean result.
     */
    var callback: (RewardTipsDialog.() -> Boolean)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_reward_tips)
        initView()
        EventLogger.getInstance().logDialogShow(page, "reward_task", StateManager.getInstance().getUserKey(), buildLogParams())
    }

    private fun initView() {
        tvAction.setOnClickListener {
            if (!actionUrl.isNullOrBlank()) {
                UrlRouter.openUrlForResult(context, actionUrl)
            }
            callback?.invoke(this)
            EventLogger.getInstance().logDialogClick(page, "reward_task", StateManager.getInstance().getUserKey(), buildLogParams())
            dismiss()
        }
        ivClose.setOnClickListener {
            cancel()
        }
        // icon, money and title are checked with isNullOrEmpty, so whitespace-only values stay
        // visible, unlike action.
        if (icon.isNullOrEmpty()) {
            imageView.visibility = View.GONE
        } else {
            imageView.visibility = View.VISIBLE
            ImageLoader2.with(imageView).load(icon).into(imageView)
        }
        if (money.isNullOrEmpty()) {
            tvMoney.visibility = View.GONE
        } else {
            tvMoney.visibility = View.VISIBLE
            val sp = SpannableStringBuilder()
            sp.append(money)
            // Enlarge and bold the first number in the text
            val p = Pattern.compile("\\d+(\\.\\d+)?")
            // Example: money "Earn 12.50 coins" gets a 30dp bold span over "12.50" only; text with
            // no digit is shown unstyled.
            val m = p.matcher(money)
            if (m.find()) {
                val result = m.toMatchResult()
                sp.setSpan(AbsoluteSizeSpan(30, true), result.start(), result.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                sp.setSpan(StyleSpan(Typeface.BOLD), result.start(), result.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            tvMoney.text = sp
        }
        if (title.isNullOrEmpty()) {
            tvTitle.visibility = View.GONE
        } else {
            tvTitle.visibility = View.VISIBLE
            tvTitle.text = title
        }
        if (action.isNullOrBlank()) {
            tvAction.visibility = View.GONE
            ivClose.visibility = View.GONE
        } else {
            tvAction.text = action
            tvAction.visibility = View.VISIBLE
            ivClose.visibility = View.VISIBLE
        }
    }

    override fun onDetachedFromWindow() {
        // Both the action button's dismiss and the close icon's cancel end here, so every close is
        // logged.
        EventLogger.getInstance().logDialogDismiss(page, "reward_task", StateManager.getInstance().getUserKey(), buildLogParams())
        super.onDetachedFromWindow()
    }

    private fun buildLogParams(): Map<String, Any?> {
        // A new map is built on each call, so each log gets its own copy; null values are still
        // put in as keys.
        val params: MutableMap<String, Any?> = ArrayMap()
        params["showPage"] = showPage
        params["dialog"] = dialogName
        return params
    }
}
