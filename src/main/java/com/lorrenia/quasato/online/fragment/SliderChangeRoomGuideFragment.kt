/*
 * Shows the tips string from its arguments, centred in white over a full-size translucent black
 * layer. newInstance passes that text, and the arguments keep it when the fragment is recreated.
 */
package com.lorrenia.quasato.online.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment

/** The guide over a room that tells the user to slide to the next room; a tap closes it. */
class SliderChangeRoomGuideFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val text = TextView(inflater.context)
        text.text = arguments?.getString(KEY_TIPS)
        text.setTextColor(Color.WHITE)
        text.gravity = Gravity.CENTER
        val root = FrameLayout(inflater.context)
        root.setBackgroundColor(0xB3000000.toInt())
        root.addView(text, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // popBackStack pops the manager's latest back-stack entry, so a tap closes the guide only
        // when the guide was added as that entry. Being clickable, the layer also keeps touches
        // from reaching the room below.
        root.setOnClickListener { fragmentManager?.popBackStack() }
        return root
    }

    companion object {
        private const val KEY_TIPS = "tips"

        @JvmStatic
        fun newInstance(tips: String): SliderChangeRoomGuideFragment {
            val fragment = SliderChangeRoomGuideFragment()
            fragment.arguments = Bundle().apply { putString(KEY_TIPS, tips) }
            return fragment
        }
    }
}
