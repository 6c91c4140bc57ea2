/*
 * Shows a full-screen level-up dialog with the new level, a rotating background view and an
 * optional reward row that reports taps through RewardDialogCallback. onCreate prepares the window
 * and inflates the layout. show() binds the views after super.show(), which runs onCreate on the
 * first show, so the layout exists by then. Tapping the close view or the root view dismisses the
 * dialog, and dismiss() drops the callback.
 */
package com.lorrenia.voicex.user.leveldialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.setSelfRotate
import com.lorrenia.quasato.user.R

/**
 * callback is a var so that dismiss() can null it; while it is null, reward taps do nothing.
 */
class LevelIncreaseDialog(ctx: Context, private val level: Int, private val rewardName: String, private var callback: RewardDialogCallback?) : Dialog(ctx, R.style.levelDialogStyle) {

    private val lyReward by bindView<View>(R.id.level_reward_lay)
    private val tvLevel by bindView<TextView>(R.id.level)
    private val tvReward by bindView<TextView>(R.id.level_reward_text)
    private val ivAnimBg by bindView<View>(R.id.head_bg)
    private val ivClose by bindView<View>(R.id.close)
    private val lyRoot by bindView<View>(R.id.root_view)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(true)
        setupWindow()
        setContentView(R.layout.user_dialog_level_increase)
    }

    override fun show() {
        super.show()
        ivAnimBg.setSelfRotate(10000L)
        tvLevel.text = level.toString()
        // The reward row appears only when rewardName is non-empty. Its text is the localized
        // reward label, then ": ", then the name, so a rewardName of "Frame" makes it end in ":
        // Frame".
        if (!TextUtils.isEmpty(rewardName)) {
            tvReward.text = ResourceUtils.getString(R.string.voicex_level_reward) + ": " + rewardName
            lyReward.setOnClickListener {
                callback?.onRewardClick()
            }
            lyReward.visibility = View.VISIBLE
        } else {
            lyReward.visibility = View.GONE
        }
        // These listeners are set again on every show(), replacing the earlier ones.
        ivClose.setOnClickListener {
            dismiss()
        }
        lyRoot.setOnClickListener {
            dismiss()
        }
    }

    override fun dismiss() {
        // Cleared before closing so that the dismissed dialog no longer holds the caller's
        // callback.
        callback = null
        super.dismiss()
    }

    private fun setupWindow() {
        if (Build.VERSION.SDK_INT >= 21) {
            window?.let {
                it.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                it.statusBarColor = Color.TRANSPARENT
            }
        }
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * The caller implements this to react to taps on the reward row, which the dialog shows only
     * for a non-empty rewardName.
     */
    interface RewardDialogCallback {
        fun onRewardClick()
    }
}
