/*
 * List fragment showing recommended users, loaded by the AtUserList presenter and rendered by
 * AtUserController. A row click yields an id. The fragment looks up the matching model in the
 * presenter and forwards it to the host's AtUserListener. Pull-to-refresh is turned off.
 */
package com.lorrenia.quasato.contentclassify.atuser.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import com.quavarex.lego.LegoAdapter
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.contentclassify.atuser.AtUserList
import com.lorrenia.quasato.contentclassify.atuser.AtUserListener
import com.lorrenia.quasato.contentclassify.atuser.RecommendAtUserView
import com.lorrenia.quasato.contentclassify.atuser.adapter.AtUserAdapter
import com.lorrenia.quasato.contentclassify.atuser.controller.AtUserController
import com.lorrenia.quasato.general.list.BaseListFragment
import com.lorrenia.quasato.user.model.BaseUserModel

class RecommendAtUserFragment : BaseListFragment<BaseUserModel, RecommendAtUserView, AtUserList>(), RecommendAtUserView {

    /**
     * Stays null when the host does not implement AtUserListener, in which case clicks do nothing.
     */
    private var listener: AtUserListener? = null

    override fun createPresenter(): AtUserList = AtUserList()

    override fun createAdapter(): LegoAdapter {
        val adapter = AtUserController()
        adapter.listener = object : AtUserAdapter.OnUserClickListener {
            // A null id or an id the presenter cannot match yields null, so the click is ignored.
            override fun onUserClick(id: String?) {
                (presenter as AtUserList).findAtUserById(id)?.let {
                    this@RecommendAtUserFragment.listener?.onAtUserSelected(it)
                }
            }
        }
        return adapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The colour comes from a theme attribute, so it follows the dark or light theme the
        // activity applied.
        contentContainer.setBackgroundColor(ResourceUtils.getThemeColor(context, R.attr.topic_search_content_bg))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is AtUserListener) {
            listener = context
        }
    }

    override val layoutId: Int
        get() = R.layout.layout_at_user_fragment

    override val isRefreshEnabled: Boolean
        get() = false

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object FACTORY {
        fun create(): RecommendAtUserFragment {
            return RecommendAtUserFragment()
        }
    }
}
