/*
 * Shows a four-column grid of seats inflated from a layout into this view, and passes seat taps
 * out to an external listener. The adapter reports each tap with an index, parent and seat info,
 * and only the index and seat info reach clickListener. Assigning seatItem pushes the list into
 * the adapter and redraws the whole grid. initView runs during construction, so the lazy lookups
 * resolve against the inflated layout.
 */
package com.lorrenia.ktvlib.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.view.CircleImageView
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.adapter.MultiVoiceChooseSeatAdapter
import com.lorrenia.quasato.ktv.bean.SeatInfo
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatItem

class ChooseSeatView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Resolved on first access, which happens in initView after the layout has been inflated into
     * this view.
     */
    private val recyclerView: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.multi_voice_choose_seat_recycle_view)
    }

    val closeIV: CircleImageView by lazy {
        findViewById<CircleImageView>(R.id.multi_voice_choose_seat_close_civ)
    }

    private var layoutManager: GridLayoutManager? = null
    private var adapter: MultiVoiceChooseSeatAdapter? = null

    /**
     * Setting this replaces the adapter's seats and triggers a full rebind of every cell. A null
     * value is passed to updateSeats as is.
     */
    var seatItem: ArrayList<SeatItem>? = null
        set(value) {
            field = value
            adapter?.updateSeats(value)
            adapter?.notifyDataSetChanged()
        }

    var clickListener:OnSeatClickListener?=null

    init {
        initView()
        visibility=View.VISIBLE
    }


    @LayoutRes
    private fun getLayoutResId(): Int {
        return R.layout.layout_multi_voice_choose_seat
    }

    fun initView() {
        View.inflate(context, getLayoutResId(),this)
        layoutManager = GridLayoutManager(context,4)
        // The adapter's parent argument is dropped here. clickListener is read at tap time, so it
        // can be assigned after construction.
        adapter = MultiVoiceChooseSeatAdapter(context, listener = object : MultiVoiceChooseSeatAdapter.OnSeatClickListener {
            override fun onSeatClick(index: Int, parent: ViewGroup?, seatInfo: SeatInfo) {
                clickListener?.onSeatClick(index,seatInfo)
            }
        })
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    override fun onClick(v: View?) {

    }

    interface OnSeatClickListener {
        fun onSeatClick(index: Int, seatInfo: SeatInfo?)
    }

}
