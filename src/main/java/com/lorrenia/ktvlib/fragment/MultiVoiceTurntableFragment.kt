package com.lorrenia.ktvlib.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lorrenia.ktvlib.contract.TurntableContract
import com.lorrenia.ktvlib.presenter.TurntableSwitchPresenter
import com.lorrenia.quasato.online.bean.TurntableSwitch

/**
 * The multi-voice room's turntable area: hidden until the server says that the room has the
 * turntable (TurntableSwitchPresenter). A game is showing while the area shows and one goes on in
 * the room (the room state's turntable status, which the gateway's turntable messages keep).
 */
class MultiVoiceTurntableFragment : PartyFragment2(), TurntableContract.TurntableView {

    companion object {
        fun newInstance(): MultiVoiceTurntableFragment = MultiVoiceTurntableFragment()
    }

    private var presenter: TurntableContract.TurntablePresenter = TurntableSwitchPresenter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FrameLayout(inflater.context).apply { visibility = View.GONE }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.loadTurntableSwitch()
    }

    override fun setPresenter(presenter: TurntableContract.TurntablePresenter) {
        this.presenter = presenter
    }

    override fun showTurntableSwitch(turntableSwitch: TurntableSwitch) {
        view?.visibility = View.VISIBLE
    }

    fun isGameShowing(): Boolean = view?.visibility == View.VISIBLE && roomDataSource.turntable?.isPlaying == true

    override fun onDestroyView() {
        presenter.stop()
        super.onDestroyView()
    }
}
