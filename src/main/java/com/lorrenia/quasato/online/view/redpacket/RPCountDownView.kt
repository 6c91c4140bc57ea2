package com.lorrenia.quasato.online.view.redpacket

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.lorrenia.quasato.online.bean.RedEnvelopeMsgBean
import com.lorrenia.quasato.onlinelib.R

/**
 * A room's red packet, counting down: type 0 while it waits to open (the seconds until it opens,
 * the message's delay), type 1 while it is open to grab (the seconds that it stays open, its
 * display), type 2 when there is none (hidden). Each type moves on to the next when its time is up;
 * the listener hears when the view shows or hides.
 */
class RPCountDownView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    fun interface CountDownViewListener {
        fun onIsShowingRPView(isShowing: Boolean)
    }

    /** 0 waiting to open, 1 open, 2 none. */
    var mCurrentType = 2
        private set

    private val timeView: TextView
    private val handler = Handler(Looper.getMainLooper())
    private var listener: CountDownViewListener? = null
    private var message: RedEnvelopeMsgBean? = null
    private var secondsLeft = 0L
    private val tick = object : Runnable {
        override fun run() {
            secondsLeft--
            if (secondsLeft > 0) {
                showTime()
                handler.postDelayed(this, 1000)
            } else if (mCurrentType == 0) {
                setCountDownType(1, message, roomType)
            } else {
                setCountDownType(2, message, roomType)
            }
        }
    }
    private var roomType = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.view_rp_count_down, this, true)
        timeView = findViewById(R.id.rp_count_down_time)
        visibility = View.GONE
    }

    fun setCountDownViewListener(listener: CountDownViewListener?) {
        this.listener = listener
    }

    /**
     * Shows red packet msg of a room (roomType 1 live, 2 party) in state type: waiting for its
     * delay (0), open for its display (1), or none (2).
     */
    fun setCountDownType(type: Int, msg: RedEnvelopeMsgBean?, roomType: Int) {
        handler.removeCallbacks(tick)
        mCurrentType = type
        message = msg
        this.roomType = roomType
        secondsLeft = when (type) {
            0 -> msg?.delay ?: 0L
            1 -> msg?.display?.toLong() ?: 0L
            else -> 0L
        }
        val showing = type != 2
        if (showing && secondsLeft <= 0) {
            // nothing to count: the packet has opened (or closed) already
            setCountDownType(type + 1, msg, roomType)
            return
        }
        if (showing) {
            showTime()
            handler.postDelayed(tick, 1000)
        }
        if ((visibility == View.VISIBLE) != showing) {
            visibility = if (showing) View.VISIBLE else View.GONE
            listener?.onIsShowingRPView(showing)
        }
    }

    private fun showTime() {
        val time = context.getString(R.string.rp_count_down_time, secondsLeft / 60, secondsLeft % 60)
        timeView.text = if (mCurrentType == 1) context.getString(R.string.rp_count_down_grab, time) else time
    }

    /** Stops counting (the room is closing). */
    fun stop() {
        handler.removeCallbacks(tick)
    }

    override fun onDetachedFromWindow() {
        stop()
        super.onDetachedFromWindow()
    }
}
