package com.lorrenia.quasato.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.event.IntentRequest
import com.lorrenia.quasato.trend.channel.TrendMainFragment

/**
 * The main page's content: the trend feed. Intents that reach the main page are handed on to
 * it (IntentRequest); pages opened on top of it inside this fragment are closed by back first.
 */
class MainFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_main, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (childFragmentManager.findFragmentById(R.id.main_content) == null) {
            childFragmentManager.beginTransaction().add(R.id.main_content, TrendMainFragment()).commit()
        }
    }

    /** [newIntent] is false for the intent that started the main page, true for later ones. */
    fun handleIntent(intent: Intent?, newIntent: Boolean) {
        if (intent == null) {
            return
        }
        RxBus.getDefault().post(IntentRequest(intent, if (newIntent) 1 else 0))
    }

    /** Closes a page opened on top of the feed; false when there is none. */
    fun canGoBack(): Boolean {
        if (isAdded && childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
            return true
        }
        return false
    }

    fun getCurrentFragment(): Fragment? =
            if (isAdded) childFragmentManager.findFragmentById(R.id.main_content) else null

    fun getPageName(): String = "main"
}
