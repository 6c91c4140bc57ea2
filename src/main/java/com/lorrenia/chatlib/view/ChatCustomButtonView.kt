package com.lorrenia.chatlib.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrenia.chatlib.R
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.chatinterfacelib.bean.GroupChatButtonBean

/**
 * A family chat group's party-room or live button: its icon (or the first of the avatars of who is in a room) and
 * its text; showing it and tapping it are told to the listener.
 */
class ChatCustomButtonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val icon = ImageView(context)
    private val text = TextView(context)

    init {
        orientation = HORIZONTAL
        addView(icon, LayoutParams(resources.getDimensionPixelSize(R.dimen.text_size_13) * 2, LayoutParams.WRAP_CONTENT))
        addView(text)
    }

    fun bind(button: GroupChatButtonBean.ButtonItem, listener: OnButtonClickListener, enableGift: Boolean) {
        visibility = if (enableGift) View.VISIBLE else View.GONE
        text.text = button.text
        val image = button.imgs?.firstOrNull() ?: button.icon
        ImageLoader2.with(this).load(image).placeholder(R.drawable.family_place_holder).into(icon)
        val type = button.type.orEmpty()
        listener.onButtonClicked(type, 0)
        setOnClickListener { listener.showButtonState(type, 0) }
    }

    interface OnButtonClickListener {
        /** The button of this type shows. */
        fun onButtonClicked(buttonType: String, position: Int)

        /** The button of this type was tapped. */
        fun showButtonState(type: String?, position: Int)
    }
}
