/*
 * Lets a manager give a member a family title from a single-choice dialog. onCreateDialog builds
 * the dialog with an empty list. onStart fetches the family's titles once, fills the list and
 * checks the member's current title. A tap calls setTitle, which sends the change, reports the
 * result to the parent fragment if it is a FamilyMembersView, and closes the dialog. Both requests
 * go into one CompositeDisposable, which onDestroy disposes.
 */
package com.lorrenia.quasato.familylib.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.base.FamilyMembersView
import com.lorrenia.quasato.familylib.bean.FamilyTitleSetRequest
import com.lorrenia.quasato.familylib.bean.FamilyTitleSetResponse
import com.lorrenia.quasato.familylib.bean.FamilyTitlesBean
import com.lorrenia.quasato.familylib.network.FamilyApiClient
import com.lorrenia.quasato.user.model.FamilyTitle
import io.reactivex.disposables.CompositeDisposable

/**
 * Gives a member one of the family's titles: lists the titles that the server has for the family
 * (the member's own one checked) and sends the one chosen; the members list (the parent fragment)
 * shows it on the member's row.
 */
class FamilyTitleDialog : DialogFragment() {

    companion object {
        /**
         * A null title id is stored as 0, so the current title is matched against 0 when the list
         * loads.
         */
        fun newInstance(familyId: String?, userId: String?, titleId: Int?) = FamilyTitleDialog().apply {
            arguments = Bundle().apply {
                putString("family_id", familyId)
                putString("user_id", userId)
                putInt("title_id", titleId ?: 0)
            }
        }
    }

    private val disposables = CompositeDisposable()
    private var titles: List<FamilyTitle> = emptyList()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The empty single-choice list makes AlertDialog create its ListView, which onStart fills
        // once the titles arrive.
        return AlertDialog.Builder(requireContext())
                .setTitle(R.string.famillylib_set_role_title)
                .setSingleChoiceItems(arrayOf<CharSequence>(), -1, null)
                .setNegativeButton(R.string.cancle, null)
                .create()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the dialog becomes visible; once titles are loaded, this stops a
        // second fetch.
        if (titles.isNotEmpty()) return
        val args = arguments ?: return
        val subscriber = object : ApiSubscriber<FamilyTitlesBean>() {
            override fun onData(data: FamilyTitlesBean?) {
                titles = data?.titles.orEmpty()
                // indexOfFirst gives -1 when no title matches, and then no row is checked.
                val checked = titles.indexOfFirst { it.titleId == args.getInt("title_id") }
                (dialog as? AlertDialog)?.listView?.let { list ->
                    list.adapter = android.widget.ArrayAdapter(list.context, android.R.layout.simple_list_item_single_choice, titles.map { it.titleName })
                    list.choiceMode = android.widget.ListView.CHOICE_MODE_SINGLE
                    if (checked >= 0) list.setItemChecked(checked, true)
                    // position indexes titles, the same list the adapter was built from, so each
                    // row and its title stay aligned.
                    list.setOnItemClickListener { _, _, position, _ -> setTitle(titles[position]) }
                }
            }

            override fun showError(errorCode: Int, error: String?) {
                ToastUtils.showToast(error ?: ResourceUtils.getString(R.string.common_server_error))
            }

            override fun onNetworkError() {
                ToastUtils.showToast(ResourceUtils.getString(R.string.network_error))
            }

            override fun onFinish() {}
        }
        // Missing ids are sent as empty strings.
        FamilyApiClient.API.getFamilySetTitles(args.getString("family_id") ?: "", args.getString("user_id") ?: "")
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber)
        // Kept so that onDestroy can cancel the request if the dialog goes first.
        disposables.add(subscriber.disposable)
    }

    private fun setTitle(title: FamilyTitle) {
        val args = arguments ?: return
        // Read before the request, so the callback reports the same member that the request named.
        val userId = args.getString("user_id")
        val subscriber = object : ApiSubscriber<FamilyTitleSetResponse>() {
            override fun onData(data: FamilyTitleSetResponse?) {
                val host = parentFragment as? FamilyMembersView
                // An empty or missing reason means the title was given; otherwise the reason is
                // shown and the member's row is left as it is.
                if (data?.reason.isNullOrEmpty()) {
                    host?.onTitleUpdated(userId, title)
                } else {
                    host?.showMessageDialog(data?.reason)
                }
                // Allowing state loss because the answer can arrive after the host has saved its
                // state.
                dismissAllowingStateLoss()
            }

            override fun showError(errorCode: Int, error: String?) {
                ToastUtils.showToast(error ?: ResourceUtils.getString(R.string.common_server_error))
            }

            override fun onNetworkError() {
                ToastUtils.showToast(ResourceUtils.getString(R.string.network_error))
            }

            override fun onFinish() {}
        }
        FamilyApiClient.API.familyTitleChange(FamilyTitleSetRequest(args.getString("family_id"), title.titleId, userId))
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber)
        disposables.add(subscriber.disposable)
    }

    override fun onDestroy() {
        // Disposes the title list and title change requests that may still be pending.
        disposables.dispose()
        super.onDestroy()
    }
}
