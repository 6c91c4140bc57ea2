/*
 * Feeds a ViewPager with one settings tray per EffectItem in tabs, choosing the tray type from the
 * item's effectKey. instantiateItem builds a fresh tray through createTray, stores it in trayViews
 * under that key and attaches it. The public setters reach a tray only through that map, so calls
 * made before its page exists have no effect, except setLatencyAdjust, whose value is cached. User
 * changes flow back to presenter, cast to RecorderStateListener or RecorderPreviewListener where
 * needed, and several choices are also written to the RecordDataUtils singleton, from which new
 * trays read their starting values.
 */
package com.lorrenia.recorder.recorderlib.tray

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.lorrenia.quasato.audio.effect.AudioEffectType
import com.lorrenia.quasato.general.recorder.callback.RecorderBaseListener
import com.lorrenia.quasato.general.recorder.callback.RecorderPreviewListener
import com.lorrenia.quasato.general.recorder.callback.RecorderStateListener
import com.lorrenia.quasato.general.recorder.effect.AudioEffectManager
import com.lorrenia.quasato.general.recorder.effect.EffectItem
import com.lorrenia.quasato.general.recorder.effect.RecordDataUtils
import com.lorrenia.quasato.general.recorder.ui.AudioEffectsTrayView
import com.lorrenia.quasato.general.recorder.ui.EQEffectsTrayView
import com.lorrenia.quasato.general.recorder.ui.LatencyAdjustTrayView
import com.lorrenia.quasato.general.recorder.ui.MicrophoneChooseTrayView
import com.lorrenia.quasato.general.recorder.ui.PitchTrayView
import com.lorrenia.quasato.general.recorder.ui.VolumeTrayView
import com.lorrenia.quasato.general.recorder.ui.filterlist.FilterAdapter.FilterItem
import java.util.concurrent.CopyOnWriteArrayList

class EffectTrayPagerAdapter(val presenter: RecorderBaseListener?) : PagerAdapter() {

    /**
     * Holds the most recently built tray per effectKey; entries stay after destroyItem detaches
     * the view.
     */
    private val trayViews = mutableMapOf<String, View>()

    /**
     * Read only when the volume tray is built; changing it later leaves an existing tray as it is.
     */
    var muted: Boolean? = false
    /**
     * Cached so a latency tray built later starts from the last value passed to setLatencyAdjust.
     */
    private var latencyAdjust: Int = 0

    var tabs: CopyOnWriteArrayList<EffectItem>? = null
        set(tabs) {
            field = tabs
            // Only assigning a new list notifies the pager; edits inside the current list do not
            // trigger a refresh.
            notifyDataSetChanged()
        }

    override fun getCount(): Int = tabs?.size ?: 0

    override fun getPageTitle(position: Int): CharSequence? {
        // get throws for a position outside tabs, while a null tabs yields a null title.
        return tabs?.get(position)?.effectName
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val key = tabs?.getOrNull(position)?.effectKey
        // Rebuilt on every call, so a page the pager recreates gets a new tray with fresh
        // listeners, replacing the older map entry.
        createTray(position, container)
        // Unhandled keys and positions without a tab get an empty View, so the pager still has a
        // page object.
        val view = trayViews[key] ?: View(container.context)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Only detaches the view; the tray stays reachable through trayViews.
        container.removeView(`object` as View)
    }

    private fun createTray(position: Int, container: ViewGroup) {
        val key = tabs?.getOrNull(position)?.effectKey ?: return

        when (key) {
            "audio_effect" -> {
                val audioEffectsTrayView = AudioEffectsTrayView(container.context, true)
                audioEffectsTrayView.setOnSelectListener { audioEffect, _ ->
                    RecordDataUtils.getInstance().setControlAudioEffect(audioEffect.name)
                    presenter?.onAudioDataReady(audioEffect)
                }
                audioEffectsTrayView.viewLocation = 1
                // Turns the saved effect name back into an effect, then into its list index, for
                // the initial selection.
                audioEffectsTrayView.setDefaultEffectIndex(AudioEffectManager.getInstance().getEffectIndex(AudioEffectManager.getInstance().getEffectByName2(RecordDataUtils.getInstance().controlAudioEffect)))
                audioEffectsTrayView.load()
                trayViews["audio_effect"] = audioEffectsTrayView
            }
            "microphone_effect" -> {
                val trayView = MicrophoneChooseTrayView(container.context)
                trayView.microphoneSelectListener = object : MicrophoneChooseTrayView.OnMicrophoneSelectListener {
                    override fun onMicrophoneSelected(id: String) {
                        presenter?.onPathReady(id)
                    }
                }
                trayViews["microphone_effect"] = trayView
            }
            "volume" -> {
                val volumeTrayView = VolumeTrayView(container.context)
                volumeTrayView.setOnVolumeChangeListener(object : VolumeTrayView.OnVolumeChangeListener {
                    override fun onProgressChanged(accompanySeekBarProgress: Int, vocalSeekBarProgress: Int) {
                        presenter?.onTimeChanged(accompanySeekBarProgress, vocalSeekBarProgress)
                    }
                })
                // Only true mutes; both null and false unmute.
                if (muted == true) {
                    volumeTrayView.mute()
                } else {
                    volumeTrayView.unmute()
                }
                trayViews["volume"] = volumeTrayView
            }
            "pitch_effect" -> {
                val pitchTrayView = PitchTrayView(container.context)
                pitchTrayView.setOnPitchChangeListener(object : PitchTrayView.OnPitchChangeListener {
                    override fun onPitchChanged(pitch: Int) {
                        // If presenter does not implement RecorderStateListener, the pitch change
                        // is dropped.
                        val listener = presenter as? RecorderStateListener
                        listener?.onStageStarted(pitch)
                    }
                })
                pitchTrayView.setPitchValue(RecordDataUtils.getInstance().recordTempPitch)
                //直接禁用原调
                pitchTrayView.setPitchEnabled(false)
                trayViews["pitch_effect"] = pitchTrayView
            }
            "eq_effect" -> {
                val trayView = EQEffectsTrayView(container.context, true)
                trayView.setOnEQSelectListener { eqType, eqEnabled ->
                    val listener = presenter as? RecorderPreviewListener
                    listener?.onEffectToggled(eqType, eqEnabled)
                    RecordDataUtils.getInstance().selectEqType = eqType
                }
                // The tray starts enabled unless the saved type is EQ_NONE.
                trayView.setEqEnabled(RecordDataUtils.getInstance().selectEqType != "EQ_NONE")
                trayView.setSelectedEQTypeDefault(RecordDataUtils.getInstance().selectEqType)
                trayViews["eq_effect"] = trayView
            }
            "adjustment_effect" -> {
                val trayView = LatencyAdjustTrayView(container.context)
                // No listener is attached yet, so this initial value cannot reach the presenter.
                trayView.setCurrentLatencyAdjust(latencyAdjust)
                trayView.setOnValueChangeListener(object : LatencyAdjustTrayView.OnValueChangeListener {
                    override fun onStart() {
                        val listener = presenter as? RecorderPreviewListener
                        listener?.onShow()
                    }

                    override fun onValueChanged(value: Int) {
                        val listener = presenter as? RecorderPreviewListener
                        listener?.onVolumeChanged(value)
                    }

                    override fun onStop() {
                        val listener = presenter as? RecorderPreviewListener
                        listener?.onHide()
                    }

                    override fun onViewAttached(rootView: View?) {
                        val listener = presenter as? RecorderPreviewListener
                        listener?.onViewAttached(rootView)
                    }
                })
                trayViews["adjustment_effect"] = trayView
            }
        }
    }

    fun selectAudioEffect(audioEffect: AudioEffectType) {
        val view = trayViews["audio_effect"] as? AudioEffectsTrayView
        view?.setSelectIndex(AudioEffectManager.getInstance().getEffectIndex(audioEffect))
    }

    fun setLatencyAdjust(value: Int) {
        val view = trayViews["adjustment_effect"] as? LatencyAdjustTrayView
        // Cached before the lookup result is used, so the value survives even when no latency tray
        // exists yet.
        latencyAdjust = value
        view?.setCurrentLatencyAdjust(value)
    }

    fun setLatencyTestResult(result: Int) {
        val view = trayViews["adjustment_effect"] as? LatencyAdjustTrayView
        // Not cached: with no latency tray built, the result is lost.
        view?.setLatencyTestResult(result)
    }

    fun setMicrophoneList(data: List<FilterItem>) {
        val trayView = trayViews["microphone_effect"] as? MicrophoneChooseTrayView
        trayView?.setData(data)
    }

    fun setVolumeProgress(acc: Int, vocal: Int) {
        val trayView = trayViews["volume"] as? VolumeTrayView
        trayView?.updateVolume(acc, vocal)
    }

    /**
     * Returns the first matching index or null, e.g. with tabs [audio_effect, volume], "volume"
     * gives 1 and "eq_effect" gives null.
     */
    fun indexOfTab(key: String?): Int? {
        tabs?.forEachIndexed { index, item ->
            if (item.effectKey == key) {
                // Non-local return from the lambda ends the whole function at the first match.
                return index
            }
        }
        return null
    }

    fun pauseTray(position: Int) {
        // position must lie inside tabs, or get throws.
        val key = tabs?.get(position)?.effectKey
        val tray = trayViews[key]
        // Only audio and EQ trays react; every other tray type is left as it is.
        when (tray) {
            is AudioEffectsTrayView -> tray.pause()
            is EQEffectsTrayView -> tray.pause()
        }
    }

    fun resumeTray(position: Int) {
        val key = tabs?.get(position)?.effectKey
        val tray = trayViews[key]
        when (tray) {
            is AudioEffectsTrayView -> tray.paused = false
            is EQEffectsTrayView -> tray.paused = false
        }
    }

    fun setEqType(type: String) {
        val trayView = trayViews["eq_effect"] as? EQEffectsTrayView
        trayView?.setSelectedEQTypeDefault(type)
    }

    fun getEqTray(): EQEffectsTrayView? {
        return trayViews["eq_effect"] as? EQEffectsTrayView
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the view itself as the page object, so identity comparison is
        // enough.
        return view === `object`
    }
}
