/*
 * A per-sentence voice repair screen: a seek bar and time label, an intonation surface, three
 * repair-level items, an on/off repair switch, a select-all checkbox and a checkable sentence
 * list. onViewCreated first passes the Bundle arguments and the correction model map to the
 * presenter's correctVoice, then setupViews wires every listener and starts the correction task.
 * The presenter answers through the CorrectVoiceView methods, the host drives playback through the
 * onPlayback methods, and user choices go back out through RepairListener and RecordTrayListener.
 * Unchecked sentences are always reported as list position plus presenter.getSentenceCount(),
 * never as raw list positions.
 */
package com.lorrenia.recorder.recorderlib.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.quavarex.lego.util.b_2
import com.lorrenia.common.view.recyclerview.TopLayoutManager
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.view.AutoScrollTextView
import com.lorrenia.recorder.recorderlib.R
import com.lorrenia.recorder.recorderlib.bean.CorrectVoiceModel
import com.lorrenia.recorder.recorderlib.contract.CorrectVoicePresenter
import com.lorrenia.recorder.recorderlib.contract.CorrectVoiceView
import com.lorrenia.recorder.recorderlib.presenter.LyricSyncPresenter
import com.lorrenia.recorder.recorderlib.ui.adapter.ToggleAdapter
import com.lorrenia.recorder.recorderlib.ui.component.CorrectSentenceList
import com.lorrenia.recorder.recorderlib.ui.component.CorrectSentenceList.SentenceToggleCallback
import com.lorrenia.recorder.recorderlib.ui.intonation.IntonationData
import com.lorrenia.recorder.recorderlib.ui.intonation.IntonationSurfaceView
import com.lorrenia.quasato.audio.SMNoteInfo
import com.lorrenia.quasato.general.recorder.ui.RecordTrayListener
import com.lorrenia.quasato.general.recorder.ui.VoiceRepairSelectItemView
import com.lorrenia.quasato.utils.AudioEngineProvider

class RepairBySentencesFragment : MvpPageFragment<CorrectVoicePresenter, CorrectVoiceView>(), View.OnClickListener, CorrectVoiceView, SentenceToggleCallback {

    /**
     * Host callbacks; onSelectionChanged receives the offset indexes of unchecked sentences, and
     * an empty list means every sentence stays repaired.
     */
    interface RepairListener {
        fun onSelectionChanged(selectedSentences: ArrayList<Int>)
        fun onSeek(time: Long)
        fun onFinish()
        fun onRepairSwitched(enable: Boolean)
        fun onPlay(): Boolean
        fun onBackPressed()
    }

    /**
     * The view becomes visible 200 ms after the call through postDelayed, so a hideIntonationView
     * call inside that window is undone by the pending post.
     */
    fun showIntonationView(isSys: Boolean) {
        isvIntonation.postDelayed({ isvIntonation.visibility = View.VISIBLE }, 200)
    }

    /**
     * INVISIBLE rather than GONE keeps the surface's layout space, so the rows around it do not
     * shift.
     */
    fun hideIntonationView() {
        isvIntonation.visibility = View.INVISIBLE
    }

    companion object {
        @JvmStatic
        fun newInstance(songName: String?, duration: Long, currentRepairLevel: Int, lyricInfoKey: String?, similarityFilePath: SMNoteInfo?, correctModelMap: HashMap<Int, CorrectVoiceModel>, hookStartTime: Long): RepairBySentencesFragment {
            return RepairBySentencesFragment().apply {
                arguments = Bundle().apply {
                    putString("song_name", songName)
                    putLong("duration", duration)
                    putInt("current_repair_level", currentRepairLevel)
                    putString("lyric_info_key", lyricInfoKey)
                    putParcelable("standard_note_info", similarityFilePath)
                    putLong("hook_start_time", hookStartTime)
                }
                applyCorrectModelMap(correctModelMap)
            }
        }
    }

    fun newPresenter(): CorrectVoicePresenter {
        return LyricSyncPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.recorderlib_fragment_repair_by_sentences, container, false)
    }

    /**
     * Arguments reach the presenter before setupViews asks it for the output path, end time and
     * starting level.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readArguments()
        setupViews()
    }

    private fun readArguments() {
        // Missing arguments fall back to 0 for numbers and null for strings and the note info.
        presenter.correctVoice(
                arguments?.getString("song_name"),
                arguments?.getLong("duration", 0L) ?: 0L,
                arguments?.getInt("current_repair_level", 0) ?: 0,
                arguments?.getString("lyric_info_key"),
                arguments?.getParcelable<SMNoteInfo>("standard_note_info"),
                correctModelMap,
                arguments?.getLong("hook_start_time", 0L) ?: 0L)
    }

    private fun applyCorrectModelMap(correctVoiceModelList: HashMap<Int, CorrectVoiceModel>) {
        correctModelMap = correctVoiceModelList
    }

    private var correctModelMap: HashMap<Int, CorrectVoiceModel>? = null

    /**
     * Ignored while detached or while the user drags the thumb, so playback does not fight the
     * drag. Seek bar progress is relative and the intonation view is absolute: progress 5000 with
     * a start time of 12000 seeks it to 17000.
     */
    fun onPlaybackProgress(l: Long) {
        if (!isAdded || seeking) return
        sbPlayProgress.progress = l.toInt()
        isvIntonation.seekTo(l + presenter.getStartCorrectTime())
    }

    fun setLevelProgress(level: Int, progress: Int) {
        if (!isAdded) return
        // Levels outside 1 to 3 update the mild item, because levelToIndex maps them to index 0.
        levelItems[levelToIndex(level)].progress = progress
    }

    /**
     * Only a successful correction acts: the item is filled, the presenter takes the level, and
     * repair is switched on so the intonation view shows corrected notes.
     */
    fun onLevelSelected(level: Int, isCorrect: Boolean) {
        if (!isAdded) return
        if (isCorrect) {
            levelItems[levelToIndex(level)].progress = 100
            presenter.setLevel(level)
            ivRepairSwitcher.isSelected = true
            isvIntonation.setNeedCorrectNote(ivRepairSwitcher.isSelected)
        }
    }

    fun onPlaybackPaused() {
        if (!isAdded) return
        ivPlayCtrl.setImageResource(R.drawable.recorderlib_icon_miniplayer_play_white)
        isvIntonation.pausePlayback()
    }

    fun onPlaybackStarted() {
        if (!isAdded) return
        ivPlayCtrl.setImageResource(R.drawable.recorderlib_icon_miniplayer_pause_white)
        // Playback on the intonation view resumes from the seek bar position shifted by the start
        // correct time.
        isvIntonation.startPlayback(sbPlayProgress.progress + presenter.getStartCorrectTime())
    }

    /**
     * A sentence is checked when the list is null or empty, or when its offset index is absent
     * from the list. With getSentenceCount() 4 and a list of [5], only the item at position 1 is
     * unchecked. Select-all is ticked only when nothing is excluded.
     */
    override fun showRepairSentences(sentenceIndexes: List<Int>?) {

        lyricData?.forEachIndexed { index, sentenceItem ->
            sentenceItem.checked = sentenceIndexes.isNullOrEmpty() || !sentenceIndexes.contains(index + presenter.getSentenceCount())
        }
        lyricAdapter.b(lyricData)
        cbSelectAll.isChecked = sentenceIndexes.isNullOrEmpty()
    }

    override fun showIntonation(smIntonationData: IntonationData) {
        // New data is loaded, then playback restarts from the current seek position so the drawing
        // lines up.
        isvIntonation.setIntonationData(1, smIntonationData)
        isvIntonation.startPlayback(sbPlayProgress.progress + presenter.getStartCorrectTime())
    }

    override fun onDestroy() {
        // Stopped before super so the surface's playback ends while the fragment is still intact.
        isvIntonation.stopPlayback()
        super.onDestroy()
    }

    /**
     * Filled in setupViews in mild, moderate, deep order, which is the order levelToIndex assumes.
     */
    private val levelItems = arrayListOf<VoiceRepairSelectItemView>()

    /**
     * 0 while detached, otherwise the level last stored by selectRepairLevel.
     */
    val selectedLevel: Int
        get() {
            //当前等级
            return if (!isAdded) {
                0
            } else {
                repairLevel
            }
        }

    private val ivBack: ImageView by bindView(R.id.iv_back_recorderlib_fragment_repair_by_sentences)

    /**
     * Notifies the host and always returns false.
     */
    fun onBackClicked(): Boolean {
        repairListener?.onBackPressed()
        return false
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back_recorderlib_fragment_repair_by_sentences -> repairListener?.onBackPressed()
            R.id.iv_tip_recorderlib_fragment_repair_by_sentences -> showDirectionDialog()
            R.id.iv_play_ctl_recorderlib_fragment_repair_by_sentences -> onPlayClicked()
            // onFinishClicked reports the final level and releases the presenter before the host
            // is told to finish.
            R.id.tv_finish_recorderlib_fragment_repair_by_sentences -> {
                onFinishClicked()
                repairListener?.onFinish()
            }
            R.id.vpsiv_level_mild_recorderlib_fragment_repair_by_sentences -> selectRepairLevel(1)
            R.id.vpsiv_level_moderate_recorderlib_fragment_repair_by_sentences -> selectRepairLevel(2)
            R.id.vpsiv_level_deep_recorderlib_fragment_repair_by_sentences -> selectRepairLevel(3)
            // Flips the switch relative to its current selected state.
            R.id.iv_repair_switcher_recorderlib_fragment_repair_by_sentences -> setRepairEnabled(!ivRepairSwitcher.isSelected)
        }
    }

    /**
     * Keeps the switch icon, the intonation view's corrected-note display and the host in step.
     */
    private fun setRepairEnabled(enabled: Boolean) {
        ivRepairSwitcher.isSelected = enabled
        isvIntonation.setNeedCorrectNote(enabled)
        repairListener?.onRepairSwitched(enabled)
    }

    private fun showDirectionDialog() {
        // Skips the dialog when the fragment is detached or the activity is no longer alive.
        if (!isAdded || !ActivityHelper.checker.isActivityAlive(activity)) return
        context?.let {
            MaterialDialog.Builder(it)
                    .content(R.string.recorderlib_sm_repair_by_sentence_direction)
                    .positiveText(R.string.recorderlib_ok)
                    .positiveColorRes(R.color.follow_bt_pink)
                    .show()
        }
    }

    private fun onPlayClicked() {
        // The Boolean from onPlay is not read; the play icon changes only through
        // onPlaybackStarted and onPlaybackPaused.
        repairListener?.onPlay()
    }

    private fun onFinishClicked() {
        // true marks the level as final, unlike the false sent by selectRepairLevel.
        trayListener?.onRepairLevelSelected(repairLevel, true)
        presenter.releaseCorrect()
    }

    /**
     * Stores the level, highlights its item and reports it as not yet final; level 2 highlights
     * index 1.
     */
    private fun selectRepairLevel(level: Int) {
        repairLevel = level
        val index = levelToIndex(level)
        Logger.d("setSelectLevel index:" + index)
        highlightLevel(index)
        trayListener?.onRepairLevelSelected(level, false)
    }

    private fun setupViews() {
        tvTitle.setTextScrolled(true)
        tvTitle.setText(presenter.getOutputPath())
        updatePlayTime(0L)
        // The seek bar runs from 0 to the end correct time, truncated to Int.
        sbPlayProgress.max = presenter.getEndCorrectTime().toInt()
        levelItems.add(vrsivMild)
        levelItems.add(vrsivModerate)
        levelItems.add(vrsivDeep)
        // The starting level comes from getRepairSentenceCount; any value outside 1 to 3 fills and
        // selects the mild item.
        levelItems[levelToIndex(presenter.getRepairSentenceCount())].progress = 100
        selectRepairLevel(presenter.getRepairSentenceCount())
        ivRepairSwitcher.isSelected = true

        ivBack.setOnClickListener(this)
        ivTip.setOnClickListener(this)
        ivPlayCtrl.setOnClickListener(this)
        tvFinish.setOnClickListener(this)
        vrsivMild.setOnClickListener(this)
        vrsivModerate.setOnClickListener(this)
        vrsivDeep.setOnClickListener(this)
        ivRepairSwitcher.setOnClickListener(this)
        // Ticking sends an empty exclusion list; unticking excludes every sentence by its index
        // field plus getSentenceCount(). The host is then seeked back to 0.
        cbSelectAll.setOnClickListener {
            val isSuccessChecked = cbSelectAll.isChecked

            lyricData?.forEach { sentenceItem -> sentenceItem.checked = isSuccessChecked }
            lyricAdapter.b(lyricData)

            val unselectedList = if (isSuccessChecked) {
                ArrayList()
            } else {
                ArrayList(lyricData?.map { it.index + presenter.getSentenceCount() } ?: emptyList())
            }
            repairListener?.onSelectionChanged(unselectedList)
            repairListener?.onSeek(0L)
            presenter.setUnRepairSentences(unselectedList)
        }

        sbPlayProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            // SeekBar calls this for programmatic changes as well, so each onPlaybackProgress tick
            // also updates the time label and calls presenter.startCorrect.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val progressL = progress.toLong()
                updatePlayTime(progressL)
                presenter.startCorrect(progressL, lyricData)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                seeking = true
            }

            // The host seeks only when the drag ends, and clearing seeking lets onPlaybackProgress
            // move the thumb again.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                repairListener?.onSeek(seekBar?.progress?.toLong() ?: 0L)
                seeking = false
            }
        })

        rvSentences.layoutManager = TopLayoutManager(context, RecyclerView.VERTICAL, false)
        rvSentences.itemAnimator = b_2()
        lyricAdapter.listener = this
        rvSentences.adapter = lyricAdapter
        rvSentences.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // userScrolling is set when a drag starts and cleared once the list settles.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                Logger.d("newState:$newState")
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (userScrolling && recyclerView.layoutManager is LinearLayoutManager) {
                        Logger.d("need seek!!!")
                        userScrolling = false
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolling = true
                }
            }
        })

        // The intonation data is cleared and any running presenter task is cancelled before a new
        // one starts.
        isvIntonation.setIntonationData(1, null)
        presenter.cancel()
        presenter.startCorrectTask()
    }

    /**
     * Each toggle removes the pending runnable and posts it again, so auto-scroll resumes 5 s
     * after the last toggle.
     */
    override fun onSentenceToggled(position: Int, checked: Boolean) {
        // Pause lyric auto-scroll for a while after the user toggles a sentence
        allowLyricAutoScroll = false

        mainHandler.removeCallbacks(changeAllowLyricAutoScrollRunnable)
        mainHandler.postDelayed(changeAllowLyricAutoScrollRunnable, 5 * 1000)

        // position is the list index; the presenter and host receive position plus
        // getSentenceCount().
        lyricData?.get(position)?.checked = checked
        val unselectedList = ArrayList<Int>()
        lyricData?.forEachIndexed { index, sentenceItem ->
            if (!sentenceItem.checked) {
                unselectedList.add(index + presenter.getSentenceCount())
            }
        }
        cbSelectAll.isChecked = unselectedList.isEmpty()
        repairListener?.onSelectionChanged(unselectedList)
        // Toggling any sentence turns repair back on if it was off.
        if (!ivRepairSwitcher.isSelected) {
            setRepairEnabled(true)
        }
        // The host seeks to the sentence's start before the presenter gets the new exclusions and
        // repairs that sentence.
        repairListener?.onSeek(presenter.getSentenceTime(position))
        presenter.setUnRepairSentences(unselectedList)
        presenter.repairSentence(position + presenter.getSentenceCount())
    }

    override fun showSentenceList(lyricData: List<CorrectSentenceList.CorrectSentenceItem>) {
        this.lyricData = lyricData
        lyricAdapter.b(lyricData)
    }

    /**
     * level is used as a list position to scroll to, and only when the list is idle and
     * auto-scroll has not been suspended by a recent toggle.
     */
    override fun showLevel(level: Int) {
        lyricData?.let {
            showSentenceList(it)
            Logger.d("currentPlayLyricIndex:$level--->rvSentences.scrollState${rvSentences.scrollState}")
            if (rvSentences.scrollState == RecyclerView.SCROLL_STATE_IDLE && allowLyricAutoScroll) {
                rvSentences.smoothScrollToPosition(level)
            }
        }
    }

    /**
     * Only updates the select-all checkbox.
     */
    override fun showLoading(isSelectAllChecked: Boolean) {
        Logger.d("isSelectAllChecked:$isSelectAllChecked")
        cbSelectAll.isChecked = isSelectAllChecked
    }

    /**
     * Leaving the screen restores auto-scroll and drops the pending timer so it cannot fire later.
     */
    override fun onPause() {
        allowLyricAutoScroll = true
        mainHandler.removeCallbacks(changeAllowLyricAutoScrollRunnable)
        super.onPause()
    }

    private val ivTip: ImageView by bindView(R.id.iv_tip_recorderlib_fragment_repair_by_sentences)

    private val tvTitle: AutoScrollTextView by bindView(R.id.tv_title_recorderlib_fragment_repair_by_sentences)

    private val ivPlayCtrl: ImageView by bindView(R.id.iv_play_ctl_recorderlib_fragment_repair_by_sentences)

    private val sbPlayProgress: SeekBar by bindView(R.id.sb_progress_recorderlib_fragment_repair_by_sentences)

    private val tvPlayProgress: TextView by bindView(R.id.tv_progress_recorderlib_fragment_repair_by_sentences)

    private val isvIntonation: IntonationSurfaceView by bindView(R.id.isv_intonation_recorderlib_fragment_repair_by_sentences)

    private val vrsivMild: VoiceRepairSelectItemView by bindView(R.id.vpsiv_level_mild_recorderlib_fragment_repair_by_sentences)

    private val vrsivModerate: VoiceRepairSelectItemView by bindView(R.id.vpsiv_level_moderate_recorderlib_fragment_repair_by_sentences)

    private val vrsivDeep: VoiceRepairSelectItemView by bindView(R.id.vpsiv_level_deep_recorderlib_fragment_repair_by_sentences)

    private val ivRepairSwitcher: ImageView by bindView(R.id.iv_repair_switcher_recorderlib_fragment_repair_by_sentences)

    private val tvSelectAll: TextView by bindView(R.id.tv_title_select_all_recorderlib_fragment_repair_by_sentences)

    private val cbSelectAll: CheckBox by bindView(R.id.cb_select_all_recorderlib_fragment_repair_by_sentences)

    private val rvSentences: RecyclerView by bindView(R.id.rv_sentences_recorderlib_fragment_repair_by_sentences)

    private val tvFinish: TextView by bindView(R.id.tv_finish_recorderlib_fragment_repair_by_sentences)

    private val lyricAdapter by lazy { ToggleAdapter() }

    private var lyricData: List<CorrectSentenceList.CorrectSentenceItem>? = null

    private var allowLyricAutoScroll = true
    /**
     * Lazy, so the same Runnable instance is both posted and removed.
     */
    private val changeAllowLyricAutoScrollRunnable by lazy {
        Runnable {
            this@RepairBySentencesFragment.allowLyricAutoScroll = true
        }
    }

    /**
     * Bound to the main looper, so the runnable changes allowLyricAutoScroll on the UI thread.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    private var userScrolling = false

    private var repairLevel: Int = 0

    /**
     * Shows the current position and the end correct time, both formatted with
     * AudioEngineProvider.formatDuration.
     */
    private fun updatePlayTime(l: Long) {
        tvPlayProgress.text = ResourceUtils.getString(R.string.recorderlib_repair_play_timer, AudioEngineProvider.formatDuration(l), AudioEngineProvider.formatDuration(presenter.getEndCorrectTime()))
    }

    var repairListener: RepairListener? = null
    var trayListener: RecordTrayListener? = null

    /**
     * Selects only the item at index; other items lose their progress unless isComplete, so
     * finished levels keep their full bar.
     */
    private fun highlightLevel(index: Int) {
        levelItems.forEachIndexed { tmp, voiceRepairSelectItemView ->
            voiceRepairSelectItemView.isSelected = index == tmp
            if (index != tmp && !voiceRepairSelectItemView.isComplete) {
                voiceRepairSelectItemView.progress = 0
            }
        }
    }

    /**
     * True between onStartTrackingTouch and onStopTrackingTouch.
     */
    private var seeking = false

    override fun createPresenter(): CorrectVoicePresenter {
        return newPresenter()
    }


    /**
     * Maps levels 1, 2, 3 to indexes 0, 1, 2; any other value maps to 0.
     */
    private fun levelToIndex(level: Int): Int {
        return when (level) {
            1 -> 0
            2 -> 1
            3 -> 2
            else -> 0
        }
    }

}
