/*
 * Shows a reward bean in a masked dialog fragment. newInstance stores the bean. onViewCreated
 * fills the title and description, then builds one row per reward entry, an icon followed by its
 * count, in the list's order.
 */
package com.lorrenia.livelib.room.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.livelib.R
import com.lorrenia.livelib.bean.LiveAnchorTaskRewardBean

/** What the chest of the host's task level gives: its title, its text and each reward with its number. */
class AnchorRewardFragment : DialogFragment() {

    private var reward: LiveAnchorTaskRewardBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate, before the dialog is built, so the mask style reaches its window.
        setStyle(STYLE_NORMAL, R.style.style_dialog_mask)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.live_fragment_anchor_reward, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.live_tv_reward_title).text = reward?.title
        view.findViewById<TextView>(R.id.live_tv_reward_description).text = reward?.description
        val list = view.findViewById<LinearLayout>(R.id.live_reward_list)
        // With no reward or no reward list, no rows are added and the title and description stay
        // empty.
        reward?.rewardList?.forEach {
            val row = LinearLayout(view.context)
            val icon = ImageView(view.context)
            // 32 dp in pixels, e.g. density 2.0 gives a 64 px square icon.
            val size = (32 * resources.displayMetrics.density).toInt()
            row.addView(icon, LinearLayout.LayoutParams(size, size))
            ImageLoader2.with(icon).load(it.icon).into(icon)
            val number = TextView(view.context)
            // The count follows an x, e.g. num 5 reads "x5".
            number.text = "x${it.num}"
            row.addView(number)
            list.addView(row)
        }
        // Only the close button dismisses from inside the view.
        view.findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
    }

    companion object {
        @JvmStatic
        fun newInstance(reward: LiveAnchorTaskRewardBean?): AnchorRewardFragment =
            AnchorRewardFragment().also { it.reward = reward }
    }
}
