/*
 * Shows a state text and a vertical list of lives inside a room page that can also be dragged to
 * switch rooms. The caller fills adapter through setLives and then calls notifyDataChanged, which
 * decides from the item count whether the state text stays up; showEmpty clears the list itself.
 * Row taps go through the inner adapter to this view's listener, which release clears.
 */
package com.lorrenia.livelib.room.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.livelib.R
import com.lorrenia.quasato.live.model.LiveModel

/**
 * A live room's page of other lives (loading, empty, or the lives' list); a tap on one enters it
 * through [Listener.onEnterLive].
 */
open class LiveRoomView(context: Context) : RoomSwitchView(context) {

    interface Listener {
        fun onEnterLive(liveModel: LiveModel)
    }

    /**
     * Exposed as a plain field for Java callers; setLives alone does not refresh the list.
     */
    @JvmField
    val adapter = LivesAdapter()
    private var listener: Listener? = null
    private val stateView: TextView

    init {
        View.inflate(context, R.layout.live_room_lives_layout, this)
        stateView = findViewById(R.id.live_room_lives_state)
        val list = findViewById<RecyclerView>(R.id.live_room_lives)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun showLoading() {
        stateView.setText(R.string.live_lives_loading)
        stateView.visibility = View.VISIBLE
    }

    fun showEmpty() {
        // Clears the rows so a stale list does not remain under the empty text.
        adapter.setLives(emptyList())
        adapter.notifyDataSetChanged()
        stateView.setText(R.string.live_lives_empty)
        stateView.visibility = View.VISIBLE
    }

    fun notifyDataChanged() {
        // With 0 lives the state text stays visible with its last text, loading or empty; with any
        // lives it hides.
        stateView.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
        adapter.notifyDataSetChanged()
    }

    override fun release() {
        super.release()
        listener = null
    }

    inner class LivesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var lives: List<LiveModel> = emptyList()

        fun setLives(lives: List<LiveModel>?) {
            // Null is treated as no lives.
            this.lives = lives ?: emptyList()
        }

        override fun getItemCount(): Int = lives.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val row = View.inflate(parent.context, R.layout.live_room_lives_item, null)
            return object : RecyclerView.ViewHolder(row) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val live = lives[position]
            (holder.itemView as TextView).text = live.creator?.stageName
            // Set again on each bind, so a recycled row enters the live now at its position; taps
            // after release do nothing.
            holder.itemView.setOnClickListener { listener?.onEnterLive(live) }
        }
    }
}
