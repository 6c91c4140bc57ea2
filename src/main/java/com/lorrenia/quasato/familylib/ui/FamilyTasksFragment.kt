/*
 * Shows family task cards in a RecyclerView and acts on them through a presenter. onAttach finds a
 * LinkHandler from the host activity or parent fragment, and createPresenter hands the fragment
 * arguments to a TaskCardPresenter. Once the view exists, onViewCreated sets up the list with a
 * LegoAdapter holding a TaskCardAdapter. After that, the presenter drives the screen through the
 * FamilyTasksView callbacks such as showTasks and showProgress. Card events arrive through an
 * ExchangeInteraction object and go to the presenter, the link handler, FamilyTaskActivity or an
 * unlock dialog.
 */
package com.lorrenia.quasato.familylib.ui

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.LegoAdapter
import com.lorrenia.common.view.LoadingDialog
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean
import com.lorrenia.quasato.familylib.FamilyTaskActivity
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.adapter2.ExchangeInteraction
import com.lorrenia.quasato.familylib.adapter2.TaskCardAdapter
import com.lorrenia.quasato.familylib.base.BaseTaskCardPresenter
import com.lorrenia.quasato.familylib.base.FamilyTasksView
import com.lorrenia.quasato.familylib.bean.FamilyTaskBaseBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskCheckInDialogDataBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskListBean
import com.lorrenia.quasato.familylib.presenter.TaskCardPresenter
import com.lorrenia.quasato.general.list.VisibilityAware
import com.lorrenia.quasato.general.view.recyclerview.WrappingLinearLayoutManager
import kotlin.jvm.internal.Ref

class FamilyTasksFragment : MvpPageFragment<BaseTaskCardPresenter, FamilyTasksView>(), FamilyTasksView,
    VisibilityAware {

    companion object Factory {
        /**
         * Stores the id under the "id" key. createPresenter copies these arguments into the
         * presenter's Intent, so the id reaches it as an extra of the same name.
         */
        fun newInstance(id: String?): FamilyTasksFragment {
            return FamilyTasksFragment().apply {
                arguments = Bundle().apply {
                    putString("id", id)
                }
            }
        }
    }

    /**
     * Set in onAttach and cleared in onDetach. It stays null when no LinkHandler is found, and
     * then page-change links are silently dropped.
     */
    private var listener: LinkHandler? = null

    /**
     * Built on the first showProgress or hideProgress call, which must come while the fragment is
     * attached because requireContext throws otherwise.
     */
    private val progressView: LoadingDialog by lazy {
        LoadingDialog(requireContext())
    }

    private val rvList: RecyclerView by bindView(R.id.rv_list)
    private val llContent: LinearLayout by bindView(R.id.ll_content)

    /**
     * Created lazily; setupRecyclerView registers the TaskCardAdapter with it before making it the
     * RecyclerView's adapter.
     */
    val legoAdapter: LegoAdapter by lazy { LegoAdapterInitializer.createAdapter() }

    override fun createPresenter(): BaseTaskCardPresenter = TaskCardPresenter().apply {
        setIntent(Intent().putExtras(arguments))
    }

    /**
     * The flag is ignored, so every refresh reloads the whole task card.
     */
    override fun refreshCurrentPage(reload: Boolean) {
        presenter.loadTaskCard()
    }

    /**
     * Goes through the same path as refreshCurrentPage, so it also reloads the task card.
     */
    override fun refresh() = refreshCurrentPage(true)

    override fun notifyDataChanged() {
        legoAdapter.notifyDataSetChanged()
    }

    override fun showProgress() {
        progressView.show()
    }

    override fun hideProgress() {
        progressView.dismiss()
    }

    override fun showCheckInDialog(
        data: FamilyTaskCheckInDialogDataBean,
        bean: FamilyTaskListBean,
        task: FamilyTaskBean?
    ) {
        ExchangeDialog.show(activity, data, null)
    }

    override fun showTaskDialog(
        data: FamilyTaskCheckInDialogDataBean,
        bean: FamilyTaskListBean,
        task: FamilyTaskBean?
    ) {
        CheckInDialog.show(activity, data, null)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity is checked first and the parent fragment second.
        listener = (context as? LinkHandler) ?: (parentFragment as? LinkHandler)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing false for attachToRoot lets the fragment system add the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_family_tasks_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here because the bindView properties need the inflated view.
        setupRecyclerView()
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }


    private fun setupRecyclerView() {
        // Falls back to an empty source when the host is not a BaseActivity or getSource gives
        // null.
        val src = (activity as? BaseActivity)?.getSource() ?: ""
        val exchangeInteraction = createTaskListener()
        legoAdapter.a(TaskCardAdapter(src, exchangeInteraction))
        rvList.adapter = legoAdapter

        val layoutManager = WrappingLinearLayoutManager(rvList.context)
        // Scrolling is turned off on the layout manager. setHasFixedSize(false) lets the list
        // change size as the cards change.
        layoutManager.setScrollEnabled(false)

        rvList.setHasFixedSize(false)
        rvList.layoutManager = layoutManager
        // The content stays hidden until showTasks receives a non-empty list.
        llContent.visibility = View.GONE
    }

    private fun createTaskListener(): ExchangeInteraction {
        // onJoinClick and onDismiss are left empty, so those card events have no effect here.
        return object : ExchangeInteraction {
            override fun onPageChanged(link: String) {
                listener?.handleLink(link)
            }

            override fun onJoinClick() {
            }

            override fun onTaskReceive(
                type: String,
                bean: FamilyTaskListBean,
                isCheckIn: Boolean,
                task: FamilyTaskBean?
            ) {
                presenter.onTaskReceive(type, bean, isCheckIn, task)

            }

            override fun onDismiss() {
            }

            override fun onTaskClick() {
                // When the fragment is detached, context is null and the click is ignored.
                context?.apply {
                    FamilyTaskActivity.start(this)
                }
            }

            override fun onRefresh() {
                // Skipped when the fragment has no activity.
                activity?.apply {
                    showUnlockDialog(this)
                }
            }

        }
    }

    private fun showUnlockDialog(context: Context) {
        val contentView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_family_task_unlock_tip, null)
        // Cancel only dismisses the dialog, while Join calls openFamily first and then dismisses
        // it.
        val builder = AlertDialog.Builder(context)
            .setView(contentView)
            .setNegativeButton(R.string.CANCEL, CancelClickListener)
            .setPositiveButton(R.string.join, JoinClickListener(context))

        val dialog = builder.create()
        // the dismiss listener clears this reference once the dialog goes away
        val dialogRef = Ref.ObjectRef<AlertDialog?>()
        dialogRef.element = dialog
        // Tapping outside cancels the dialog, which also dismisses it, so the reference is cleared
        // on that path too.
        dialog.setCanceledOnTouchOutside(true)
        dialogRef.element?.setOnDismissListener(DialogDismissListener(dialogRef))

        dialogRef.element?.show()

    }

    override fun showTasks(data: MutableList<FamilyTaskBaseBean>) {
        // The tasks are copied into an ArrayList<Any> before being handed to the adapter.
        val list = ArrayList<Any>()
        list.addAll(data)
        // An empty list still reaches the adapter, but llContent is hidden. For example, zero
        // tasks gives GONE and three tasks gives VISIBLE.
        if (data.isNotEmpty()) {
            llContent.visibility = View.VISIBLE
        } else {
            llContent.visibility = View.GONE
        }
        legoAdapter.b(list)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun updateFamilyVisibility(familyInfo: FamilyInfoBean?) {
        // A null familyInfo is treated like a member, so the list is shown. Only a non-null bean
        // whose isInFamily() is false hides it.
        if (familyInfo == null || familyInfo.isInFamily()) {
            rvList.visibility = View.VISIBLE
        } else {
            rvList.visibility = View.GONE
        }
    }

    /**
     * Implemented by the host activity or the parent fragment; this fragment ignores the Boolean
     * that handleLink returns.
     */
    interface LinkHandler {
        fun handleLink(link: String): Boolean
    }
}
