package com.lorrenia.live.module.gift.view.select

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import com.lorrenia.live.R

/**
 * The gift panel's send bar: how many to send (for gifts that go in numbers) and the button, whose
 * word and state follow the selected gift ([setSendMode]).
 */
class GiftSendLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /** What the selected gift allows. */
    enum class GiftSendMode {
        /** No gift selected: nothing to send. */
        DEFAULT,
        /** No gifts loaded: the button shows, light, and sends nothing. */
        LIGHT,
        /** One at a time (full-screen gifts, boxes). */
        ENABLE_SINGLE,
        /** In numbers. */
        ENABLE_MULTI,
        /** A backpack prop, used one at a time. */
        BACKPACK,
        /** Debris, exchanged once enough are held. */
        DEBRIS
    }

    interface GiftSendListener {
        fun onSend(quantity: Int)
    }

    private val density = resources.displayMetrics.density
    private val quantityView = TextView(context)
    private val sendButton = TextView(context)
    private var listener: GiftSendListener? = null
    private var quantitiesVisible = false
    private var quantity = 1
    private var heldCount = 0

    var mode = GiftSendMode.DEFAULT
        private set

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val padding = (12 * density).toInt()
        quantityView.setTextColor(Color.WHITE)
        quantityView.setPadding(padding, 0, padding, 0)
        quantityView.gravity = Gravity.CENTER
        quantityView.setOnClickListener { showQuantities() }
        sendButton.setTextColor(Color.WHITE)
        sendButton.setPadding(padding, 0, padding, 0)
        sendButton.gravity = Gravity.CENTER
        sendButton.setOnClickListener { send() }
        val height = (32 * density).toInt()
        addView(quantityView, LayoutParams(LayoutParams.WRAP_CONTENT, height))
        addView(sendButton, LayoutParams(LayoutParams.WRAP_CONTENT, height))
        setSendMode(GiftSendMode.DEFAULT, 0)
    }

    fun setSendListener(listener: GiftSendListener?) {
        this.listener = listener
    }

    /** Whether the bar may offer numbers at all. */
    fun setQuantitysVisibility(visible: Boolean) {
        quantitiesVisible = visible
        updateViews(heldCount)
    }

    /**
     * Sets the bar for the selected gift. count is how many of it the user holds (shown on the
     * button), or -1 for a gift that is bought; a debris count of 0 means too few to exchange.
     */
    fun setSendMode(mode: GiftSendMode, count: Int) {
        this.mode = mode
        heldCount = count
        if (mode != GiftSendMode.ENABLE_MULTI) {
            quantity = 1
        }
        updateViews(count)
    }

    /** Back to one, nothing selected. */
    fun reset() {
        quantity = 1
        setSendMode(GiftSendMode.DEFAULT, 0)
    }

    private fun isEnabledMode(count: Int): Boolean = when (mode) {
        GiftSendMode.DEFAULT, GiftSendMode.LIGHT -> false
        GiftSendMode.DEBRIS -> count > 0
        else -> true
    }

    private fun updateViews(count: Int) {
        val word = when (mode) {
            GiftSendMode.BACKPACK -> R.string.stgift_button_use
            GiftSendMode.DEBRIS -> R.string.stgift_button_exchange
            else -> R.string.stgift_button_send
        }
        val text = context.getString(word)
        sendButton.text = if (count >= 0 && mode != GiftSendMode.DEFAULT && mode != GiftSendMode.LIGHT) "$text ($count)" else text
        val enabled = isEnabledMode(count)
        sendButton.isEnabled = enabled
        sendButton.background = GradientDrawable().apply {
            cornerRadius = 16 * density
            setColor(if (enabled) Color.parseColor("#FF8153E7") else Color.parseColor("#668153E7"))
        }
        quantityView.text = context.getString(R.string.stgift_send_quantity, quantity)
        quantityView.visibility = if (quantitiesVisible && mode == GiftSendMode.ENABLE_MULTI) VISIBLE else GONE
    }

    private fun showQuantities() {
        val popup = PopupMenu(context, quantityView)
        QUANTITIES.forEachIndexed { index, value ->
            popup.menu.add(0, index, index, context.getString(R.string.stgift_send_quantity, value))
        }
        popup.setOnMenuItemClickListener { item ->
            quantity = QUANTITIES[item.itemId]
            quantityView.text = context.getString(R.string.stgift_send_quantity, quantity)
            true
        }
        popup.show()
    }

    private fun send() {
        if (sendButton.isEnabled) {
            listener?.onSend(quantity)
        }
    }

    private companion object {
        val QUANTITIES = intArrayOf(1, 10, 66, 99, 188, 520, 1314)
    }
}
