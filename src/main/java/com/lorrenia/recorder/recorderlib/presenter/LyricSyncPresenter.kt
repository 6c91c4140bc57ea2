/*
 * Presents one sung section's lyrics and pitch curves so the user can correct them: it keeps the
 * lyrics that start inside a time window and marks the current line, and it turns note data into
 * intonation blocks for the view. correctVoice must run first, because every later call reads the
 * window, note data and voice models it stores. cancel then loads the lyrics and sets lyricInfo
 * and hookIndex, which startCorrect, getSentenceTime and the saved flags depend on. Each async job
 * runs on the io scheduler, reports to the view on the main thread and logs failures through one
 * of the singleton error consumers.
 */
package com.lorrenia.recorder.recorderlib.presenter

import android.graphics.Color
import com.lorrenia.framework.utils.Logger
import com.lorrenia.recorder.recorderlib.bean.CorrectVoiceModel
import com.lorrenia.recorder.recorderlib.contract.CorrectVoicePresenter
import com.lorrenia.recorder.recorderlib.ui.intonation.IntonationBlock
import com.lorrenia.recorder.recorderlib.ui.intonation.IntonationData
import com.lorrenia.recorder.recorderlib.ui.component.CorrectSentenceList
import com.lorrenia.quasato.audio.SMNoteInfo
import com.lorrenia.quasato.general.recorder.performance.LyricInfo
import com.lorrenia.quasato.general.recorder.performance.LyricStore
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 同步歌词
 */

class LyricSyncPresenter : CorrectVoicePresenter() {

    /**
     * Maps a voice-model key to the absolute lyric-sentence indices still unrepaired for it;
     * releaseCorrect later writes these lists back into the models.
     */
    private var unRepairIndexes: HashMap<Int, List<Int>> = hashMapOf()

    private var songId: String? = null
    private var durationMs: Long = 0
    private var sentenceIndex: Int = 0
    private var lyricKey: String? = null
    private var noteInfo: SMNoteInfo? = null
    private var voiceModels: Map<Int, CorrectVoiceModel>? = null
    private var startTimeMs: Long = 0
    private var lyricInfo: LyricInfo? = null
    //hook的起始位置索引
    private var hookIndex: Int = 0

    /**
     * Absolute lyric index last marked as current, compared by startCorrect and repairSentence.
     */
    private var currentIndex: Int = 0
    /**
     * When set by repairSentence, makes the next startCorrect re-mark sentences even if the index
     * has not changed.
     */
    private var needRefresh: AtomicBoolean = AtomicBoolean(false)

    override fun correctVoice(
        songId: String?,
        durationMs: Long,
        sentenceIndex: Int,
        lyricKey: String?,
        noteInfo: SMNoteInfo?,
        voiceModels: Map<Int, CorrectVoiceModel>?,
        startTimeMs: Long
    ) {
        this.songId = songId
        this.durationMs = durationMs
        this.sentenceIndex = sentenceIndex
        this.lyricKey = lyricKey
        this.noteInfo = noteInfo
        this.voiceModels = voiceModels
        // Only models that have a list are copied, so keys with a null list stay absent and read
        // as "nothing unrepaired".
        voiceModels?.forEach { (index, voiceModel) ->
            voiceModel.unRepairSentenceIndexList?.let {
                unRepairIndexes[index] = it
            }
        }
        this.startTimeMs = startTimeMs
    }

    override fun getOutputPath(): String = songId ?: ""

    override fun getRepairSentenceCount(): Int = sentenceIndex
    override fun getSentenceCount(): Int = hookIndex

    override fun getEndCorrectTime(): Long {
        return durationMs
    }

    override fun getStartCorrectTime(): Long {
        return startTimeMs
    }

    override fun cancel() {
        addDisposable(Observable
            .fromCallable {
                buildLyricLines()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view?.showSentenceList(it)
                Logger.debug("prepareLyricInfo: " + unRepairIndexes[sentenceIndex]?.isEmpty())
                // An absent list counts as empty, so showLoading gets true.
                view?.showLoading(unRepairIndexes[sentenceIndex]?.isEmpty() ?: true)
            }, LyricInfoErrorConsumer)
        )
    }

    override fun setUnRepairSentences(unRepairSentenceIndexList: ArrayList<Int>) {
        unRepairIndexes[sentenceIndex] = unRepairSentenceIndexList
    }

    override fun releaseCorrect() {
        // Copies each working list back onto the model with the same key; keys with no model are
        // skipped.
        unRepairIndexes.forEach { (index, list) ->
            voiceModels?.get(index)?.unRepairSentenceIndexList = list
        }
    }

    override fun startCorrect(startTime: Long, sentences: List<CorrectSentenceList.CorrectSentenceItem>?) {
        addDisposable(Observable
            .fromCallable {
                val newIndex = findLyricIndexAt(startTime)
                // Skips the rebuild when the playhead is still inside the same lyric line, unless
                // a repair forced a refresh.
                if (currentIndex != newIndex || needRefresh.get()) {
                    sentences?.forEachIndexed { index, sentence ->
                        sentence.isCurrent = newIndex == index + hookIndex
                        currentIndex = newIndex
                    }

                    needRefresh.set(false)
                    true
                } else {
                    false
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it) view?.showLevel(currentIndex)
            }, LyricRefreshErrorConsumer)
        )
    }

    /**
     * Gives a sentence's start relative to the window: with hookIndex 3 and startTimeMs 40000,
     * item 1 reads lyric sentence 4, and a start of 52000 gives 12000.
     */
    override fun getSentenceTime(index: Int): Long = (lyricInfo?.sentences?.get(index + hookIndex)?.start?.toLong() ?: 0L) - startTimeMs

    override fun startCorrectTask() {
        addDisposable(Observable
            .fromCallable {
                // With no noteInfo the callable yields null, which RxJava 2 reports as an error to
                // NoteDataErrorConsumer, so showIntonation is not called.
                noteInfo?.let {
                    IntonationData().apply {
                        val lines = ArrayList<IntonationBlock>()
                        it.noteList?.forEach {
                            // The range is inclusive at both ends, so a note starting exactly at
                            // startTimeMs + durationMs is kept.
                            if (it.startTime in startTimeMs..(startTimeMs + durationMs)) {
                                val line = IntonationBlock()
                                // Millisecond times become seconds for the blocks, so 45250
                                // becomes 45.25.
                                line.setStartTime((it.startTime / 1000f).toDouble())
                                line.setDuration((it.duration / 1000f))
                                Logger.debug("normal start duration:${line.getStartTime()}<<--->>${line.getDuration()}")
                                line.setCents(it.cents)
                                lines.add(line)
                            } else {
                                Logger.debug("it.startTime > duration: ${it.startTime} <---> ${startTimeMs + durationMs}")
                            }
                        }
                        setMaxNote(it.maxNote)
                        setMinNote(it.minNote)
                        setBlocks(lines)

                        //show src line
                        val srcline = ArrayList<IntonationBlock>()
                        Logger.debug("srcmidilistsize: ${voiceModels?.get(sentenceIndex)?.srcMidiList?.size}")
                        voiceModels?.get(sentenceIndex)?.srcMidiList?.forEach {
                            // Source notes at or below the reference minimum note are dropped, and
                            // this runs after setMinNote so it reads the value set just above.
                            if (it.cents > getMinNote()) {
                                val intonationLine = IntonationBlock()
                                intonationLine.setStartTime((it.startTime / 1000f).toDouble())
                                intonationLine.setDuration(it.duration / 1000f)
                                Logger.debug("src start duration:${intonationLine.getStartTime()}<<--->>${intonationLine.getDuration()}<--->${it.cents}")
                                intonationLine.setCents(it.cents)
                                // Near-standard notes use the block's near-standard color and all
                                // others are drawn red.
                                intonationLine.setColor(if (it.isNearStandard) IntonationBlock.NEAR_STANDARD_COLOR else Color.RED)
                                intonationLine.setSecondaryColor(if (it.isNearStandard) IntonationBlock.NEAR_STANDARD_COLOR else Color.RED)
                                srcline.add(intonationLine)
                            }
                        }
                        setSecondaryBlocks(srcline)
                        Logger.debug("srclinesSize:${srcline.size}")

                        //show out line
                        val outline = ArrayList<IntonationBlock>()
                        Logger.debug("outmidilistsize: ${voiceModels?.get(sentenceIndex)?.outMidiList?.size}")
                        voiceModels?.get(sentenceIndex)?.outMidiList?.forEach {
                            if (it.cents > getMinNote()) {
                                val intonationLine = IntonationBlock()
                                intonationLine.setStartTime((it.startTime / 1000f).toDouble())
                                intonationLine.setDuration(it.duration / 1000f)
                                intonationLine.setCents(it.cents)
                                outline.add(intonationLine)
                            }
                        }
                        setOutLines(outline)
                        Logger.debug("outlinesSize:${outline.size}")
                    }
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view?.showIntonation(it)
            }, NoteDataErrorConsumer)
        )
    }

    /**
     * 组装歌词列表数据
     */
    private fun buildLyricLines(): List<CorrectSentenceList.CorrectSentenceItem> {
        // A missing or wrongly typed cache entry leaves lyricInfo null, and the method then
        // returns an empty list.
        lyricInfo = LyricStore.getCache()[lyricKey] as? LyricInfo
        lyricInfo?.sentences?.let { lyric ->
            var hooked = false
            val filterSentence = lyric.filterIndexed { index, it ->
                Logger.debug("line startTime:${it.start} --->$durationMs --->$startTimeMs")
                // Records the absolute index of the first sentence starting after the window
                // start; when startTimeMs is 0, hookIndex keeps its earlier value.
                if (startTimeMs > 0 && !hooked && it.start > startTimeMs) {
                    hookIndex = index
                    hooked = true
                    Logger.debug("hook lyric content:::: ${it.text}")
                }
                // Both bounds are exclusive: with starts 0, 5000, 12000 and 20000, startTimeMs
                // 4000 and durationMs 10000, only 5000 and 12000 are kept, and hookIndex is 1.
                it.start > startTimeMs && it.start < (durationMs + startTimeMs)
            }
            // An item counts as saved unless its absolute index (hookIndex + position) is in the
            // current model's unrepaired list.
            return filterSentence.mapIndexed { index, sentence ->
                val lyricText = sentence.text ?: ""
                CorrectSentenceList.CorrectSentenceItem(
                    index, lyricText,
                    //添加一个默认已经保存的数据
                    !(unRepairIndexes[sentenceIndex]?.contains(hookIndex + index) ?: false),
                    false
                )
            }
        }
        return emptyList()
    }

    override fun setLevel(index: Int) {
        // Switches the active voice model, marks it successful, shows its unrepaired list and
        // rebuilds its intonation curves.
        sentenceIndex = index
        voiceModels?.get(index)?.isSuccess = true
        view?.showRepairSentences(unRepairIndexes[sentenceIndex])
        startCorrectTask()
    }

    /**
     * The time is relative to the window, so it is shifted by startTimeMs and the first sentence
     * ending after that point is chosen. With startTimeMs 4000 and time 3000, ends of 4800 and
     * 11000 give index 1. The method returns the sentence count when none matches.
     */
    private fun findLyricIndexAt(time: Long): Int {
        lyricInfo?.sentences?.forEachIndexed { index, it ->
            if (startTimeMs + time < it.end) {
                return index
            }
        }
        return lyricInfo?.sentences?.size ?: 0
    }

    override fun repairSentence(index: Int) {
        // Only a repair of the line now marked as current needs a forced refresh.
        if (currentIndex == index) needRefresh.set(true)
    }

    /**
     * Error sink for cancel's lyric loading, logged under the tag prepareLyricInfo.
     */
    object LyricInfoErrorConsumer : Consumer<Throwable> {
        override fun accept(it: Throwable) {
            Logger.error("prepareLyricInfo", it)
        }
    }

    /**
     * Error sink for startCorrectTask, including its null result when noteInfo is missing.
     */
    object NoteDataErrorConsumer : Consumer<Throwable> {
        override fun accept(it: Throwable) {
            Logger.error("prepareNoteData", it)
        }
    }

    /**
     * Error sink for startCorrect's highlight refresh.
     */
    object LyricRefreshErrorConsumer : Consumer<Throwable> {
        override fun accept(it: Throwable) {
            Logger.error("refreshLyric", it)
        }
    }
}
