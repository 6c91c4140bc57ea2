/*
 * Lets the user tick local songs and hands the chosen ones back through MusicSelectCache instead
 * of Intent extras. newIntent stores the candidate list in selectedMusics, and onCreate reads that
 * same list object. The select-all toggle changes its items in place. The done button copies the
 * ticked items into recentMusics and clears selectedMusics. newIntent must therefore run before
 * the activity starts, or the list is null and nothing is shown.
 */
package com.lorrenia.voicex

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.c_2
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.ktvlib.R
import com.lorrenia.voicex.cache.MusicSelectCache
import com.lorrenia.voicex.music.bean.MusicSelectBean
import com.lorrenia.voicex.rank.LocalMusicSelectAdapter
import java.util.ArrayList

/**
 * 本地音乐选择页面
 */
class MusicSearchSelectActivity : BaseActivity() {

    private val ivBack: ImageView by bindView(R.id.back_iv)
    private val tvTitle: TextView by bindView(R.id.title_tv)
    private val ivSearch: ImageView by bindView(R.id.search_iv)
    private val rvlist: RecyclerView by bindView(R.id.type_recycler_view)
    private val adapter: c_2 = c_2()

    private val ivSelectAll: ImageView by bindView(R.id.local_music_select_all)
    private val lySelectAll: View by bindView(R.id.local_music_select_all_lay)
    private val tvSelectDone: TextView by bindView(R.id.local_music_select_done)
    /**
     * Flipped on each tap rather than derived from the items, so it can disagree with item states
     * that were set before the page opened.
     */
    private var selectAll = false
    /**
     * This is the same instance held in MusicSelectCache.selectedMusics, so the caller that passed
     * it to newIntent sees every item change made here.
     */
    private var musicList :ArrayList<MusicSelectBean>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music_select)
        musicList = MusicSelectCache.selectedMusics
        ivSearch.visibility = View.GONE
        tvTitle.text = getString(R.string.voicex_music_select_music)

        ivBack.setOnClickListener { finish() }
        rvlist.addItemDecoration(SpacingDecoration())
        lySelectAll.setOnClickListener {
            selectAll = !selectAll
            ivSelectAll.isSelected = selectAll
            musicList?.let { list ->
                list.forEach {
                    // Items flagged isRepeatAdd are left untouched, so select-all neither ticks
                    // nor unticks them. The others get addTime stamped with the current time when
                    // selected and reset to 0 when deselected.
                    if (!it.isRepeatAdd) {
                        it.isSelect = selectAll
                        if (selectAll) {
                            it.musicBean?.addTime = System.currentTimeMillis()
                        } else {
                            it.musicBean?.addTime = 0
                        }
                    }
                }
                adapter.b(list)
            }
        }

        tvSelectDone.setOnClickListener {
            val tempList = ArrayList<MusicSelectBean>()
            // With a null list, recentMusics becomes an empty list, not null.
            musicList?.let {
                it.forEach {
                    if (it.isSelect) {
                        tempList.add(it)
                    }
                }
            }
            // The candidate list is dropped from the cache as soon as the result is stored, so the
            // cache keeps only the chosen items after this page closes.
            MusicSelectCache.selectedMusics = null
            MusicSelectCache.recentMusics = tempList
            finish()
        }

        rvlist.layoutManager = LinearLayoutManager(this)
        adapter.a(LocalMusicSelectAdapter())
        rvlist.adapter = adapter
        musicList?.let {
            adapter.b(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // On a configuration change such as rotation, the cache is kept so the recreated activity
        // reads the same list in onCreate. A real exit clears it.
        if (!isChangingConfigurations) {
            MusicSelectCache.selectedMusics = null
        }
    }

    /**
     * Adds an 80dp bottom offset to the last row only. For example, with 5 items, position 4 gets
     * 80dp and positions 0 to 3 get none. A view without an adapter position (-1) also gets none.
     */
    class SpacingDecoration : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val totalCount = state.itemCount
            val index = parent.getChildAdapterPosition(view)
            if (totalCount > 0 && index == totalCount - 1){
                outRect.set(0, 0, 0, DensityUtils.dp2px(80f))
            }else {
                outRect.set(0, 0, 0, 0)
            }
        }
    }


    companion object {
        /**
         * The returned Intent carries no extras; the list reaches the page only through the cache
         * set here.
         */
        fun newIntent(ctx:Context, list: ArrayList<MusicSelectBean>): Intent{
            MusicSelectCache.selectedMusics = list
            return Intent(ctx, MusicSearchSelectActivity::class.java)
        }
    }
}
