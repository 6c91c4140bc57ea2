/*
 * Shows a room task's progress as white text, filled into the party_room_task_progress string with
 * the progress count and then the target count; setTask resets the text to 0 and 0 until a
 * progress update arrives.
 */
package com.lorrenia.ktvlib.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.bean.RoomTaskBean.RoomTaskBean
import com.lorrenia.quasato.online.bean.RoomTaskProccesorBean

/**
 * A room's current task and how far the room has got with it ("Task 3/10").
 */
class RoomTaskView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private var task: RoomTaskBean? = null

    init {
        setTextColor(Color.WHITE)
    }

    fun setTask(task: RoomTaskBean?) {
        this.task = task
        show(0, 0)
    }

    fun setTaskProgress(progress: RoomTaskProccesorBean?) {
        // A null update leaves the shown text as it was.
        progress ?: return
        show(progress.progress, progress.target)
    }

    private fun show(progress: Int, target: Int) {
        text = context.getString(R.string.party_room_task_progress, progress, target)
    }
}
