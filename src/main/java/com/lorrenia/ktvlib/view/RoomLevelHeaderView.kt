package com.lorrenia.ktvlib.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.ktv.bean.RoomExtraBean
import com.lorrenia.quasato.ktv.bean.RoomLevelBean

/**
 * The head of a room's level page: the room's level and experience, and a button back from the
 * page, which the page's listener answers.
 */
class RoomLevelHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    fun interface RoomLevelHeaderListener {
        fun onBack()
    }

    private val levelView: RoomLevelExpView
    private var listener: RoomLevelHeaderListener? = null

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_room_level_header, this, true)
        levelView = findViewById(R.id.room_level_exp)
        findViewById<android.view.View>(R.id.room_level_back).setOnClickListener { listener?.onBack() }
    }

    fun setRoomLevelHeaderListener(listener: RoomLevelHeaderListener?) {
        this.listener = listener
    }

    fun bind(roomExtra: RoomExtraBean?, levelBean: RoomLevelBean?) {
        levelView.bindRoom(roomExtra?.room)
    }
}
