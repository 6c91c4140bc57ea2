/*
 * Shows a host task bean in a masked dialog fragment and sends the user's actions back through
 * TaskActionListener. newInstance stores the bean and the listener on the instance. onViewCreated
 * fills the level line, wires the close and reward taps, and lists the gifters in a RecyclerView.
 * A reward tap fetches the reward for the task's level and hands it to the listener; failures only
 * show a toast. The listener is dropped in onDestroy, so later responses and taps reach nothing.
 */
package com.lorrenia.livelib.room.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.livelib.R
import com.lorrenia.livelib.bean.LiveAnchorTaskBean
import com.lorrenia.livelib.bean.LiveAnchorTaskGifterBean
import com.lorrenia.livelib.bean.LiveAnchorTaskRewardBean
import com.lorrenia.livelib.bean.LiveAnchorTaskRewardResponse
import com.lorrenia.livelib.network.LiveApiRepository
import com.lorrenia.quasato.live.manager.LiveManager

/**
 * The host's task in the live room: its level with today's points, the chest of the level (a tap
 * asks the server what it gives) and who gave most to it (a tap opens the member's card).
 */
class AnchorTaskFragment : DialogFragment() {

    /**
     * The close button only calls onDismissRequested; closing the fragment is left to the
     * listener.
     */
    interface TaskActionListener {
        fun onDismissRequested()
        fun onRewardClick(bean: LiveAnchorTaskRewardBean)
        fun onGifterClick(bean: LiveAnchorTaskGifterBean?)
    }

    private var task: LiveAnchorTaskBean? = null
    private var listener: TaskActionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.style_dialog_mask)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.live_fragment_anchor_task, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bean = task
        view.findViewById<TextView>(R.id.live_tv_anchor_task_level).text =
            getString(R.string.live_anchor_task_entry, bean?.level ?: 0, bean?.todayIntegral ?: 0L)
        view.findViewById<View>(R.id.iv_close).setOnClickListener { listener?.onDismissRequested() }
        view.findViewById<View>(R.id.live_tv_anchor_task_reward).setOnClickListener { loadReward() }
        val gifters = view.findViewById<RecyclerView>(R.id.live_anchor_task_gifters)
        gifters.layoutManager = LinearLayoutManager(context)
        // Without a task or gifters the list shows no rows.
        gifters.adapter = GifterAdapter(bean?.gifters ?: emptyList())
    }

    private fun loadReward() {
        // Without a task level no request is made.
        val level = task?.level ?: return
        val subscriber = object : ApiSubscriber<LiveAnchorTaskRewardResponse>() {
            override fun onData(data: LiveAnchorTaskRewardResponse?) {
                // Only a response whose inner data is present reaches the listener; an empty body
                // does nothing.
                data?.data?.let { listener?.onRewardClick(it) }
            }

            override fun showError(code: Int, message: String?) {
                // context is null once the fragment is detached, and then no toast shows; a blank
                // server message shows nothing either.
                val ctx = context ?: return
                if (!message.isNullOrBlank()) Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show()
            }

            override fun onNetworkError() {
                val ctx = context ?: return
                Toast.makeText(ctx, R.string.network_error, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {}
        }
        // The request asks for the current host's reward at this task's level and goes through
        // RxCache's pass-through transformer before the subscriber gets it.
        LiveApiRepository.api.getAnchorTaskReward(LiveManager.getBroadcasterId(), level)
            .compose(RxCache.passThroughTransformer())
            .subscribe(subscriber)
    }

    override fun onDestroy() {
        // Cleared so that pending responses and row taps no longer reach the caller once the
        // fragment is destroyed.
        listener = null
        super.onDestroy()
    }

    /**
     * An inner class, so a row tap can reach the fragment's current listener.
     */
    private inner class GifterAdapter(private val gifters: List<LiveAnchorTaskGifterBean>) : RecyclerView.Adapter<GifterHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            GifterHolder(LayoutInflater.from(parent.context).inflate(R.layout.live_item_caller_user, parent, false))

        override fun onBindViewHolder(holder: GifterHolder, position: Int) {
            val gifter = gifters[position]
            holder.name.text = gifter.stageName
            ImageLoader2.with(holder.avatar).load(gifter.avatar).placeholder(R.drawable.default_head).into(holder.avatar)
            // Each row passes the gifter bound at its own position.
            holder.itemView.setOnClickListener { listener?.onGifterClick(gifter) }
        }

        override fun getItemCount() = gifters.size
    }

    private class GifterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The views are found once per holder, so binding only sets the text and the image.
         */
        val avatar: ImageView = itemView.findViewById(R.id.iv_user_avatar)
        val name: TextView = itemView.findViewById(R.id.tv_username)
    }

    companion object {
        @JvmStatic
        fun newInstance(task: LiveAnchorTaskBean?, listener: TaskActionListener?): AnchorTaskFragment =
            AnchorTaskFragment().also {
                // Both are set before the fragment is shown, since onViewCreated and the taps read
                // them.
                it.task = task
                it.listener = listener
            }
    }
}
