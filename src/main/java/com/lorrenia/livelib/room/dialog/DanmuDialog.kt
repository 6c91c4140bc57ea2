package com.lorrenia.livelib.room.dialog

import android.app.Activity
import android.app.Dialog
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrenia.livelib.room.delegate.LiveDebugController
import com.lorrenia.livelib.room.sdk.StreamTypeHelper

/**
 * The live room's debug panel (the input bar's debug button, shown in debug builds that turned the
 * stream type debug on): the host's last debug answer, a button for each stream type that asks the
 * host to push on it, the host's camera off and on, and a ping that asks the host for its beauty and
 * filter.
 */
class DanmuDialog(activity: Activity) : Dialog(activity) {

    init {
        val debug = LiveDebugController.instance
        val panel = LinearLayout(activity)
        panel.orientation = LinearLayout.VERTICAL
        val message = TextView(activity)
        message.text = debug.debugMessage
        panel.addView(message)
        for (type in StreamTypeHelper.streamTypes) {
            panel.addView(button(activity, type) { debug.sendStreamType(type, 0) })
        }
        panel.addView(button(activity, "camera off") { debug.sendDisableCamera(true) })
        panel.addView(button(activity, "camera on") { debug.sendDisableCamera(false) })
        panel.addView(button(activity, "ping") { debug.sendDebugPing() })
        setContentView(panel)
    }

    private fun button(activity: Activity, label: String, action: () -> Unit): Button {
        val button = Button(activity)
        button.text = label
        button.setOnClickListener {
            action()
            dismiss()
        }
        return button
    }
}
