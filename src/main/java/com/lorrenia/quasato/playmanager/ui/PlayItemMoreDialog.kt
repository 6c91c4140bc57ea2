/*
 * Shows a bottom menu of actions for one play-list row and hands the chosen action to an
 * ActionListener. newInstance stores the row and the listener straight in fields, not in
 * arguments, so both live only in this instance. onViewCreated fills the title and wires each
 * option through choose. choose closes the menu before calling the listener, and onStart sizes the
 * window.
 */
package com.lorrenia.quasato.playmanager.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import com.lorrenia.quasato.R
import com.lorrenia.quasato.playmanager.ui.model.PlayListItemViewModel

/**
 * The menu of one row of the play list: sing the song, play the row, remove it from the list or
 * share it. A choice closes the menu and goes to the listener with the row.
 */
class PlayItemMoreDialog : AppCompatDialogFragment() {

    /**
     * Each method receives the same row that newInstance stored. It is called only after the menu
     * has started to close.
     */
    interface ActionListener {
        fun onSing(item: PlayListItemViewModel)

        fun onPlay(item: PlayListItemViewModel)

        fun onRemove(item: PlayListItemViewModel)

        fun onShare(item: PlayListItemViewModel)
    }

    companion object {
        /**
         * Because item and listener are set as plain fields, they are not restored when the system
         * recreates the fragment.
         */
        fun newInstance(item: PlayListItemViewModel, listener: ActionListener): PlayItemMoreDialog {
            return PlayItemMoreDialog().apply {
                this.item = item
                this.listener = listener
            }
        }
    }

    /**
     * Null until newInstance sets it. It stays null in a recreated instance, which onViewCreated
     * handles.
     */
    private var item: PlayListItemViewModel? = null
    private var listener: ActionListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.player_dialog_play_item_more, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A local copy, so the click lambdas capture one non-null row instead of reading the
        // nullable field.
        val item = item
        // Made anew by the system (no row, no listener): nothing to act on.
        if (item == null) {
            dismissAllowingStateLoss()
            return
        }
        view.findViewById<TextView>(R.id.tv_play_item_title).text = item.mediaSrcEntity.songName
        // The sing, play, remove and share options all go through choose. Cancel only closes the
        // menu.
        view.findViewById<View>(R.id.tv_play_item_sing).setOnClickListener { choose { it.onSing(item) } }
        view.findViewById<View>(R.id.tv_play_item_play).setOnClickListener { choose { it.onPlay(item) } }
        view.findViewById<View>(R.id.tv_play_item_remove).setOnClickListener { choose { it.onRemove(item) } }
        view.findViewById<View>(R.id.tv_play_item_share).setOnClickListener { choose { it.onShare(item) } }
        view.findViewById<View>(R.id.tv_play_item_cancel).setOnClickListener { dismissAllowingStateLoss() }
    }

    override fun onStart() {
        super.onStart()
        // Makes the dialog a full-width sheet at the bottom of the screen, with its height
        // following the layout's content.
        dialog?.window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Dismisses first, then calls the listener with the action if one is set. With no listener, a
     * choice just closes the menu.
     */
    private fun choose(action: (ActionListener) -> Unit) {
        dismissAllowingStateLoss()
        listener?.let(action)
    }
}
