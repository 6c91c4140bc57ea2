/*
 * Lists the recordings that can play next in a plain RecyclerView. The fragment keeps its own item
 * list and hands it to the adapter in init and again in setData, so data set before the view
 * exists shows once the view is made. Taps on a row and on its sing button reach whichever
 * OnUpNextListener setOnItemClick set last.
 */
package com.lorrenia.quasato.playdetail.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.fragment.BaseFragment
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter
import com.lorrenia.quasato.playdetail.adapter.RecordingItem
import com.lorrenia.quasato.playdetail.adapter.UpNextContentViewBinder

/**
 * The recommendations tab of the play detail page: the recordings that play next; a tap plays
 * one, its sing button sings the song.
 */
class PlayDetailRecommendFragment : BaseFragment() {

    private val adapter = MultiTypeAdapter(false, false)
    /**
     * The one list the adapter shows; setData refills it in place instead of replacing it.
     */
    private val items = ArrayList<RecordingItem>()
    private var listener: UpNextContentViewBinder.OnUpNextListener? = null

    init {
        adapter.setItems(items)
    }

    fun setOnItemClick(listener: UpNextContentViewBinder.OnUpNextListener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val list = RecyclerView(inflater.context)
        list.layoutManager = LinearLayoutManager(inflater.context)
        // The binder's listener forwards to the field, so a listener set after the view exists
        // still gets the taps, and a null one drops them.
        adapter.register(RecordingItem::class.java, UpNextContentViewBinder(object : UpNextContentViewBinder.OnUpNextListener {
            override fun onSingClick(pos: Int, recordingItem: RecordingItem?) {
                listener?.onSingClick(pos, recordingItem)
            }

            override fun onItemClick(pos: Int, recordingItem: RecordingItem?) {
                listener?.onItemClick(pos, recordingItem)
            }
        }))
        list.adapter = adapter
        return list
    }

    fun setData(recordings: List<RecordingItem>?) {
        items.clear()
        // Null leaves the list empty, which is how clear works.
        recordings?.let { items.addAll(it) }
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
    }

    fun clear() {
        setData(null)
    }

    companion object {
        @JvmStatic
        fun newInstance(): PlayDetailRecommendFragment = PlayDetailRecommendFragment()
    }
}
