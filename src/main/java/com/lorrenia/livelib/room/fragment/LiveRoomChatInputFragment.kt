package com.lorrenia.livelib.room.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.lorrenia.livelib.R

/**
 * The live room's comment input at the bottom of the room: the text, a switch that sends it as a
 * danmaku instead of a comment, and the send button, which hands both to the send listener.
 */
class LiveRoomChatInputFragment : DialogFragment() {

    fun interface SendListener {
        fun onSend(danmu: Boolean, text: String)
    }

    private var manager: FragmentManager? = null
    private var sendListener: SendListener? = null
    private var inputText: String = ""
    private var editText: EditText? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.live_room_chat_input, container, false)
        val edit = view.findViewById<EditText>(R.id.live_input_edit)
        val danmu = view.findViewById<CheckBox>(R.id.live_input_danmu)
        edit.setText(inputText)
        edit.setSelection(inputText.length)
        view.findViewById<View>(R.id.live_input_send).setOnClickListener {
            inputText = edit.text.toString()
            sendListener?.onSend(danmu.isChecked, inputText)
        }
        editText = edit
        return view
    }

    override fun onDestroyView() {
        editText?.let { inputText = it.text.toString() }
        editText = null
        super.onDestroyView()
    }

    fun setSendListener(listener: SendListener?) {
        sendListener = listener
    }

    fun getInputText(): String = editText?.text?.toString() ?: inputText

    /** Opens the input with [text] in it. */
    fun showWithText(text: String) {
        inputText = text
        editText?.let {
            it.setText(text)
            it.setSelection(text.length)
        }
        disposeAll()
    }

    fun clearInput() {
        inputText = ""
        editText?.setText("")
    }

    /** Opens the input with the text that it was left with. */
    fun disposeAll() {
        val fm = manager ?: return
        if (!isAdded && !fm.isStateSaved) {
            show(fm, TAG)
        }
    }

    fun dismissIfAdded() {
        if (isAdded) {
            inputText = getInputText()
            dismissAllowingStateLoss()
        }
    }

    companion object {
        private const val TAG = "LiveRoomChatInputFragment"

        @JvmStatic
        fun newInstance(manager: FragmentManager): LiveRoomChatInputFragment =
            LiveRoomChatInputFragment().also { it.manager = manager }
    }
}
