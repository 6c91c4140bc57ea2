package com.lorrenia.livelib.room.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.lorrenia.livelib.R
import com.lorrenia.livelib.bean.LiveAnchorTaskBean

/** The room header's entry to the host's task of the day: its level and today's points; a tap opens the task. */
class AnchorTaskView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    fun setData(task: LiveAnchorTaskBean) {
        text = context.getString(R.string.live_anchor_task_entry, task.level, task.todayIntegral)
    }
}
