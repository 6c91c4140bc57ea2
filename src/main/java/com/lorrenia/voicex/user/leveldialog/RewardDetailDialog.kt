/*
 * Shows a full-screen detail dialog for one TaskRewardItemData: its name, lock status, description
 * and image, plus a use button that opens the reward's deeplink. show() calls bindReward() after
 * super.show(), which has already inflated the layout in onCreate. rewardType decides the size of
 * the content box and which of the two image views is filled. isUnLockLevel chooses the status
 * text and also decides whether the use button appears.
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
import android.widget.ImageView
import android.widget.TextView
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.user.R
import com.lorrenia.voicex.user.bean.TaskRewardItemData

/**
 * rewardItemData is read once when binding, and read again by DeeplinkClickListener at click time.
 */
class RewardDetailDialog(ctx: Context, private var rewardItemData: TaskRewardItemData) : Dialog(ctx, R.style.levelDialogStyle) {

    private val lyRoot by bindView<View>(R.id.root_view)
    private val tvRewardName by bindView<TextView>(R.id.reward_name)
    private val tvRewardLockStatus by bindView<TextView>(R.id.reward_lock_status)
    private val tvRewardDescription by bindView<TextView>(R.id.reward_description)
    private val lvRewardContent by bindView<ViewGroup>(R.id.reward_content)
    private val ivRewardImg by bindView<ImageView>(R.id.reward_img)
    private val ivRoundRewardImg by bindView<ImageView>(R.id.round_reward_img)
    private val tvToUse by bindView<TextView>(R.id.reward_to_use)
    private val ivClose by bindView<View>(R.id.close)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(true)
        setupWindow()
        setContentView(R.layout.user_dialog_level_reward)
    }

    override fun show() {
        super.show()
        bindReward()
    }

    private fun bindReward() {
        // Sizes the content box by reward type: type 0 gets 94×132 dp, and any other value gets
        // 178×102 dp, both converted to pixels. The params are assigned back so that the view lays
        // itself out again at the new size.
        val lp = lvRewardContent.layoutParams
        if (rewardItemData.rewardType == 0) {
            lp.width = DensityUtils.dpToPx(94f)
            lp.height = DensityUtils.dpToPx(132f)
        } else {
            lp.width = DensityUtils.dpToPx(178f)
            lp.height = DensityUtils.dpToPx(102f)
        }
        lvRewardContent.layoutParams = lp
        tvRewardName.text = rewardItemData.rewardName
        // An unlocked reward shows a fixed string. A locked one formats the lock tip with
        // unLockLevel, so an unLockLevel of 5 fills the tip's placeholder with 5.
        tvRewardLockStatus.text = if (rewardItemData.isUnLockLevel) {
            ResourceUtils.getString(R.string.voicex_task_reward_unlocked)
        } else {
            ResourceUtils.getString(R.string.voicex_task_reward_lock_tip, rewardItemData.unLockLevel)
        }
        tvRewardDescription.text = rewardItemData.rewardDescription
        tvToUse.apply {
            // The button needs both a non-empty deeplink and an unlocked reward. Otherwise it is
            // set to GONE, which takes it out of the layout.
            if (!TextUtils.isEmpty(rewardItemData.deeplink) && rewardItemData.isUnLockLevel) {
                visibility = View.VISIBLE
                setOnClickListener(DeeplinkClickListener(this, this@RewardDetailDialog))
                tvToUse.text = rewardItemData.jumpBtnText
            } else
                visibility = View.GONE
        }
        // These listeners are set on every show(), replacing any earlier ones.
        ivClose.setOnClickListener {
            dismiss()
        }
        lyRoot.setOnClickListener {
            dismiss()
        }
        // Image loading is skipped when ActivityHelper reports that the dialog's context is
        // already destroyed.
        if (!ActivityHelper.checker.isContextDestroyed(context)) {
            ImageLoader2.with(context).load(rewardItemData.rewardImage).placeholder(rewardItemData.rewardImagePlaceholder)
                .error(rewardItemData.rewardImageLoadError)
                .into(if (rewardItemData.rewardType == 0) {
                    ivRoundRewardImg.visibility = View.VISIBLE
                    ivRoundRewardImg
                } else {
                    ivRewardImg.visibility = View.VISIBLE
                    ivRewardImg
                })
        }
    }
    /**
     * Opens the deeplink through UrlRouter using the button's context, then dismisses the dialog.
     * The link is taken from the dialog at click time.
     */
    private class DeeplinkClickListener(private val textView: TextView, private val dialog: RewardDetailDialog) :
        View.OnClickListener {
        override fun onClick(v: View) {
            UrlRouter.openUrlForResult(textView.context, dialog.rewardItemData.deeplink)
            dialog.dismiss()

        }
    }

    /**
     * On API 21+ it drops translucent status, draws the bar backgrounds and makes the status bar
     * transparent, then makes the window fill the screen; onCreate calls it before setContentView.
     */
    private fun setupWindow() {
        if (Build.VERSION.SDK_INT >= 21) {
            window?.let {
                it.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                it.statusBarColor = Color.TRANSPARENT
            }
        }
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

}
