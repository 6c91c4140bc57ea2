/*
 * Shows a room's guardian and lets the user bid above them. The guardian comes from the "guardian"
 * argument that newInstance sets, or else from the room's data source, and later from update or
 * the presenter's showGuardian. show keeps it in guardian, and outbid reads that field to price
 * the bid. The presenter is built in onCreate from the injected room state, or from the data
 * source when injection gave none. It is started once the views exist and stopped when they go.
 */
package com.lorrenia.ktvlib.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.ktvlib.PartyActivity
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.contract.BiddingContract
import com.lorrenia.ktvlib.data.KtvRoomState
import com.lorrenia.ktvlib.party.di.DaggerPartyComponent
import com.lorrenia.ktvlib.party.di.PartyModule
import com.lorrenia.ktvlib.presenter.PartyGuardianPresenter
import com.lorrenia.quasato.ktv.bean.GuardianBean
import com.lorrenia.quasato.ktv.bean.RoomBean
import com.lorrenia.quasato.online.bean.BiddingBean

/**
 * A room's guardian: who guards the room now and for how much, and the button that outbids them
 * (the next price is the current one and one raise).
 */
class PartyGuardianFragment : PartyFragment2(), BiddingContract.Presenter {

    @JvmField
    var mRoomState: KtvRoomState? = null

    private var presenter: BiddingContract.View2? = null
    private var guardian: GuardianBean? = null
    private var nameView: TextView? = null
    private var priceView: TextView? = null

    fun getPresenter(): BiddingContract.View2? = presenter

    override fun setPresenter(presenter: BiddingContract.View2?) {
        this.presenter = presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity as? PartyActivity)?.let {
            DaggerPartyComponent.builder().setPartyModule(PartyModule(it)).build().injectPartyGuardianFragment(this)
        }
        presenter = PartyGuardianPresenter(this, mRoomState ?: roomDataSource)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_party_guardian, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        nameView = view.findViewById(R.id.party_guardian_name)
        priceView = view.findViewById(R.id.party_guardian_price)
        view.findViewById<View>(R.id.party_guardian_bid).setOnClickListener { outbid() }
        // The presenter is started after the views are found and the first guardian is shown, so
        // later updates land on bound views.
        show(arguments?.getParcelable(KEY_GUARDIAN) ?: roomDataSource.guardian)
        presenter?.start()
    }

    override fun onDestroyView() {
        presenter?.stop()
        super.onDestroyView()
    }

    /** Shows the room's guardian as it changed. */
    fun update(bean: GuardianBean?) {
        show(bean)
    }

    override fun showGuardian(bean: GuardianBean) {
        show(bean)
    }

    /** Outbids the guardian: the current price and one raise. */
    private fun outbid() {
        // Without a shown guardian there is nothing to outbid, so the tap does nothing.
        val current = guardian ?: return
        presenter?.showBidding(BiddingBean().apply { cost = current.current + current.increment })
    }

    /** The bid was refused with the server's [code]. */
    override fun bid(code: Int) {
        // Every refusal code shows the same retry toast.
        showToastResId(R.string.party_error_later_retry)
    }

    override fun setGuardianVisible(visible: Boolean) {
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun show(bean: GuardianBean?) {
        guardian = bean
        // The first angel marked valid names the guardian; with no such angel, or no bean, the
        // "none" text shows.
        val angel = bean?.angels?.firstOrNull { it.valid }
        nameView?.text = angel?.stageName ?: getString(R.string.party_guardian_none)
        // The price shown is the next bid, computed as outbid computes it: current 100 with
        // increment 10 shows "110", and no bean leaves the text empty.
        priceView?.text = bean?.let { (it.current + it.increment).toInt().toString() } ?: ""
    }

    companion object {
        private const val KEY_GUARDIAN = "guardian"

        @JvmStatic
        fun newInstance(room: RoomBean?): PartyGuardianFragment = PartyGuardianFragment().apply {
            arguments = Bundle().apply { putParcelable(KEY_GUARDIAN, room?.guardian) }
        }
    }
}
