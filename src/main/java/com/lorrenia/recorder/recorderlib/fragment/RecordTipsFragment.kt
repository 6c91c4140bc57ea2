/*
 * Shows a duet invite line in the tips view: the host hands in chorus info, and the invite's user
 * name fills a text that is hidden when that name is null or empty. Info set before the view
 * exists is shown once onViewCreated finds the view.
 */
package com.lorrenia.recorder.recorderlib.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.recorder.recorderlib.R
import com.lorrenia.recorderinterfacelib.model.SongRecordInfo

/**
 * Tips shown over the lyric area while the song's resources load: how to sing on this page, and for
 * a duet whom the singer joins.
 */
class RecordTipsFragment : Fragment() {

    private var chorusInfo: SongRecordInfo.ChorusInfo? = null
    /**
     * Null until onViewCreated, so showChorusInfo called before then changes nothing on screen.
     */
    private var chorusView: TextView? = null

    /**
     * Only stores the info and leaves a view already on screen as it is; updateChorusInfo also
     * refreshes it.
     */
    fun setChorusInfo(chorusInfo: SongRecordInfo.ChorusInfo?) {
        this.chorusInfo = chorusInfo
    }

    fun updateChorusInfo(chorusInfo: SongRecordInfo.ChorusInfo?) {
        this.chorusInfo = chorusInfo
        showChorusInfo()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.recorder_fragment_record_tips, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        chorusView = view.findViewById(R.id.tv_chorus_recorder_fragment_record_tips)
        showChorusInfo()
    }

    private fun showChorusInfo() {
        val name = chorusInfo?.inviteUserName
        chorusView?.visibility = if (name.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The text is set only when the view is shown, so a hidden view keeps its last text.
        if (!name.isNullOrEmpty()) {
            chorusView?.text = ResourceUtils.getString(R.string.recorderlib_chorus_start_join_tips, name)
        }
    }
}
