/*
 * Hosts the background track picker as a child fragment and carries a chosen track through
 * trimming back to the host activity. BgmPickerFragment reports through the BgmSelectListener
 * methods here. onBgmSelected posts PauseBgmEvent to pause playback and opens
 * TrimmerRecordingActivity with request 102, and onBgmCleared opens BgmSearchActivity with request
 * 1001. A search result feeds onBgmSelected again, and a trimmer result becomes the host
 * activity's result before the activity finishes.
 */
package com.quasato.lorrenia.capturelib.pickbgm.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quasato.lorrenia.capturefacade.bean.CaptureAudioModel
import com.quasato.lorrenia.capturelib.R
import com.quasato.lorrenia.capturelib.pickbgm.contract.BgmSelectListener
import com.quasato.lorrenia.capturelib.pickbgm.event.PauseBgmEvent
import com.quasato.lorrenia.capturelib.recordingtrimmer.TrimmerRecordingActivity
import com.lorrenia.framework.fragment.BaseFragment2
import com.lorrenia.framework.utils.rx.RxBus

class PickBgmFragment(private val tabKey: String? = null) : BaseFragment2(), BgmSelectListener {

    companion object

    /**
     * Created once, on first attach, with this fragment as its listener; each later view
     * re-creation puts the same instance back.
     */
    private val synopsisFragment by lazy { BgmPickerFragment.newInstance(this, tabKey) }

    private var fragmentTag: String = "bgm_main"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.capturelib_fragment_pickbgm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An empty listener makes the container clickable, so taps on its blank area stop there
        // instead of reaching views behind it.
        view.findViewById<View>(R.id.lyt_content).setOnClickListener { }
        attachFragment()
    }

    override fun onBgmCleared() {
        startActivityForResult(Intent(context, BgmSearchActivity::class.java), 1001)
    }

    override fun onPause() {
        super.onPause()
        RxBus.getInstance().post(PauseBgmEvent())
    }

    override fun onBgmStop() {
        activity?.finish()
    }

    /**
     * A result other than RESULT_OK, or one without an "extra_bgm_result" track, is ignored and
     * the picker stays open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1001 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val bgm = data?.getParcelableExtra<CaptureAudioModel>("extra_bgm_result")
                    bgm?.let {
                        onBgmSelected(it)
                    }
                }

            }
            102 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val bgm = data?.getParcelableExtra<CaptureAudioModel>("extra_bgm_result")
                    bgm?.let {
                        // The trimmed track is added to the host's own launch intent, or to a new
                        // intent when there is none, and returned under the same extra key.
                        val returnIntent = activity?.intent ?: Intent()
                        returnIntent.putExtra("extra_bgm_result", it as Parcelable)
                        activity?.setResult(Activity.RESULT_OK, returnIntent)
                        activity?.finish()
                    }

                }
            }
        }
    }

    override fun onBgmSelected(audio: CaptureAudioModel) {
        // Playback is paused before the trimmer opens, just as onPause does when this fragment
        // leaves the foreground.
        RxBus.getInstance().post(PauseBgmEvent())
        val intent = Intent(context, TrimmerRecordingActivity::class.java)
        intent.putExtra("key_bgm_model", audio as Parcelable)
        intent.putExtra("open_capture_page", false)
        startActivityForResult(intent, 102)
    }

    override fun getCurrentBgmId(): String? {
        return this.arguments?.getString("tabKey")
    }

    override fun getCurrentBgmName(): String? {
        return activity?.intent?.getStringExtra("pick_from")
    }

    private fun attachFragment() {
        // Replaces a child restored by the system (it has no listener), so only one list shows.
        childFragmentManager.beginTransaction().replace(R.id.lyt_content, synopsisFragment, fragmentTag).commit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
