/*
 * Inflates the recharge layout and, once the view exists, builds a RechargeParticularPresenter
 * around the optional enter view, but only when the room data source has a room. The presenter
 * gets the first chance at activity results and is released and cleared in onDestroy.
 */
package com.lorrenia.ktvlib.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.lorrenia.framework.utils.ext.bindOptionalView
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.online.recharge.RechargeParticularPresenter
import com.lorrenia.quasato.online.view.RechargeParticularEnterView

/**
 * 充值入口
 */
class RechargeFragment : PartyFragment2() {
    companion object {
        @JvmStatic
        fun newInstance(): RechargeFragment {
            return create()
        }

        fun create(): RechargeFragment {
            return RechargeFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_multi_voice_recharge, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after the base onViewCreated; if the room or the enter view is missing, presenter
        // stays null and every later presenter call is skipped through the safe calls.
        initPresenter()
    }

    private fun initPresenter() {
        if (roomDataSource.room != null && rechargeParticularEnterView2 != null) {
            // The cast to FragmentActivity throws if activity is null, so this relies on the
            // fragment being attached when its view is created.
            presenter = RechargeParticularPresenter(acty = activity as FragmentActivity, enterView = rechargeParticularEnterView2);
            roomDataSource.room
        }
    }

    override fun onDestroy() {
        // The presenter is released before the base onDestroy and then nulled, so a late
        // onActivityResult falls through to super.
        presenter?.release()
        presenter = null
        super.onDestroy()
    }

    /**
     * Null until initPresenter finds both a room and the enter view, and null again after
     * onDestroy.
     */
    private var presenter: RechargeParticularPresenter? = null

    private val rechargeParticularEnterView2: RechargeParticularEnterView? by bindOptionalView(R.id.recharge_enter_view)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A true result means the presenter consumed the result and super is not called; a null
        // presenter or false goes to super.
        if (presenter?.onActivityResult(requestCode, resultCode, data) == true) {

        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
