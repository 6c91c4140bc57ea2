/*
 * Builds its view in code as a song title, a scrollable lyric coloured line by line through
 * LyricInfo.getPlayerByLine, and two equal buttons for part 1 and part 2. A duets link is added
 * when newInstance was given a listener, and a cancel link when a LyricSelectListener host is
 * found. Tapping a part logs an event, then tells the Callback host, then the LyricSelectListener
 * host. The song id, name and media type are kept in arguments. The lyric and the duets listener
 * live only in fields of this instance, so setLyricInfo has to be called before the view is
 * created.
 */
package com.lorrenia.quasato.general.recorder

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.quasato.general.R
import com.lorrenia.quasato.general.fragment.CollabRecommendGuideFragment
import com.lorrenia.quasato.general.recorder.performance.LyricInfo

/**
 * Before a duet is recorded: shows the song's lyric and lets the singer choose the part to sing,
 * A (player 1) or B (player 2); the choice goes to the host (the parent fragment, else the
 * activity) as a [Callback]. Each line is coloured by who sings it (A, B, or both). A host that is a
 * [LyricSelectListener] (a party room: a parent fragment or the activity) also hears the choice, and
 * may cancel it. With a listener, a link to the song's other duets is shown too.
 */
class LyricSelectFragment : Fragment() {

    /**
     * Receives 1 or 2 from the part buttons. Only the direct parent fragment is checked, then the
     * activity.
     */
    interface Callback {
        fun onSelectPlayer(player: Int)
    }

    /** A party room's host of the choice: the part chosen, or the choice cancelled. */
    interface LyricSelectListener {
        fun onLyricSelected(player: Int)

        fun onLyricSelectDismiss()
    }

    /**
     * Read once in onCreateView. Setting it after the view exists does not change the shown text.
     */
    private var lyricInfo: LyricInfo? = null
    /**
     * Set only through newInstance. It decides whether the duets link is shown.
     */
    private var listener: CollabRecommendGuideFragment.Listener? = null

    fun setLyricInfo(lyricInfo: LyricInfo?) {
        this.lyricInfo = lyricInfo
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        // This one colour is used for the title, the duets link and the cancel link.
        val white = ContextCompat.getColor(context, R.color.general_lyric_current)
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.gravity = Gravity.CENTER_HORIZONTAL
        root.setBackgroundColor(ContextCompat.getColor(context, R.color.general_lyric_select_background))
        // A clickable root takes the touches it receives, so taps on empty space don't reach views
        // underneath.
        root.isClickable = true

        val title = TextView(context)
        // With no arguments the title is null and shows empty.
        title.text = arguments?.getString(ARG_SONG_NAME)
        title.setTextColor(white)
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        title.gravity = Gravity.CENTER
        root.addView(title, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val lyric = TextView(context)
        // A null lyric gives an empty text.
        lyric.text = playerLines(lyricInfo)
        lyric.setTextColor(ContextCompat.getColor(context, R.color.general_lyric_next))
        lyric.gravity = Gravity.CENTER
        val scroll = ScrollView(context)
        scroll.addView(lyric)
        // Height 0 with weight 1 gives the scroll view whatever space is left, so the buttons
        // below stay on screen however long the lyric is.
        root.addView(scroll, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))

        val parts = LinearLayout(context)
        parts.orientation = LinearLayout.HORIZONTAL
        // Width 0 with weight 1 on both buttons splits the row in half.
        parts.addView(partButton(R.string.general_lyric_select_part_a, 1), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        parts.addView(partButton(R.string.general_lyric_select_part_b, 2), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        root.addView(parts, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        listener?.let { duetsListener ->
            val duets = TextView(context)
            duets.setText(R.string.general_lyric_select_duets)
            duets.setTextColor(white)
            duets.gravity = Gravity.CENTER
            duets.setOnClickListener { duetsListener.onActionClick() }
            root.addView(duets, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        // The host is looked up only when the view is built, so the cancel link appears only if
        // such a host exists at that time.
        selectListener()?.let { host ->
            val cancel = TextView(context)
            cancel.setText(R.string.general_lyric_select_cancel)
            cancel.setTextColor(white)
            cancel.gravity = Gravity.CENTER
            cancel.setOnClickListener { host.onLyricSelectDismiss() }
            root.addView(cancel, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        return root
    }

    /** The lyric's lines, those of singer A and of singer B each in their colour; lines for both keep the text colour. */
    private fun playerLines(info: LyricInfo?): CharSequence {
        val text = SpannableStringBuilder()
        // The sentence index is also the index into players. With no players list every line gets
        // PLAYER_BOTH and no span.
        info?.sentences?.forEachIndexed { line, sentence ->
            if (line > 0) text.append('\n')
            val start = text.length
            text.append(sentence.text ?: "")
            val color = when (info.getPlayerByLine(line)) {
                1 -> R.color.general_lyric_player_a
                2 -> R.color.general_lyric_player_b
                else -> 0
            }
            // 0 marks "no colour resource", so no span is added.
            if (color != 0) {
                text.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), color)), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return text
    }

    private fun selectListener(): LyricSelectListener? {
        // Walks up through every ancestor fragment, unlike the Callback lookup, which checks only
        // the direct parent.
        var parent = parentFragment
        while (parent != null) {
            if (parent is LyricSelectListener) return parent
            parent = parent.parentFragment
        }
        // Gives null when the fragment has no activity or the activity is not a listener.
        return activity as? LyricSelectListener
    }

    private fun partButton(text: Int, player: Int): Button {
        val button = Button(requireContext())
        button.setText(text)
        button.setOnClickListener { selectPlayer(player) }
        return button
    }

    /**
     * Both hosts may be told. The Callback hears the choice first, then the LyricSelectListener.
     */
    private fun selectPlayer(player: Int) {
        val args = arguments
        // Without arguments the values in the map are null. A missing media type reads as 0 when
        // arguments exist.
        EventLogger.getInstance().click("recording", "select_player", null, mapOf(
                "song_id" to args?.getString(ARG_SONG_ID),
                "media_type" to args?.getInt(ARG_MEDIA_TYPE),
                "player" to player))
        // If the parent fragment is not a Callback, the activity is tried. If neither is, nobody
        // is told here.
        val callback = parentFragment as? Callback ?: activity as? Callback
        callback?.onSelectPlayer(player)
        selectListener()?.onLyricSelected(player)
    }

    companion object {
        const val TAG = "LyricSelectFragment"
        private const val ARG_SONG_ID = "song_id"
        private const val ARG_SONG_NAME = "song_name"
        private const val ARG_MEDIA_TYPE = "media_type"

        @JvmStatic
        fun newInstance(songId: String, songName: String, mediaType: Int): LyricSelectFragment {
            // No listener is given, so no duets link is shown.
            return newInstance(songId, songName, mediaType, null)
        }

        @JvmStatic
        fun newInstance(songId: String, songName: String, mediaType: Int, listener: CollabRecommendGuideFragment.Listener?): LyricSelectFragment {
            val fragment = LyricSelectFragment()
            // These values stay in arguments, which the framework keeps when it recreates the
            // fragment. The listener set below is not part of them.
            fragment.arguments = Bundle().apply {
                putString(ARG_SONG_ID, songId)
                putString(ARG_SONG_NAME, songName)
                putInt(ARG_MEDIA_TYPE, mediaType)
            }
            fragment.listener = listener
            return fragment
        }
    }
}
