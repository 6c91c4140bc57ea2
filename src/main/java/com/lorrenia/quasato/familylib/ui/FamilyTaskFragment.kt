/*
 * Shows the family task list in a RecyclerView and serves as the view for a task-list presenter.
 * The presenter pushes the list, bank data, loading state, errors and dialogs in through the
 * FamilyTaskView overrides. Taps in the list come back through an ExchangeInteraction listener
 * that calls the presenter, scrolls, or opens a link. The fields taskListBean, taskBean and
 * userBank hold state from earlier calls until a dialog is dismissed; the completion and reward
 * dialogs also move the claimed task toward the end of the list. The page's visible flag and visit
 * time in UserPreferences follow the view and start/stop lifecycle.
 */
package com.lorrenia.quasato.familylib.ui

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.common.view.STProgress
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.familyinterface.FamilyService
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.adapter.FamilyTaskAdapter
import com.lorrenia.quasato.familylib.adapter2.ExchangeInteraction
import com.lorrenia.quasato.familylib.base.BaseTaskListPresenter
import com.lorrenia.quasato.familylib.base.FamilyTaskView
import com.lorrenia.quasato.familylib.bean.FamilyTaskBaseBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskCheckInDialogDataBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskListBean
import com.lorrenia.quasato.familylib.bean.FamilyUserBankBean
import com.lorrenia.quasato.familylib.presenter.TaskListPresenter
import com.lorrenia.quasato.familylib.view.FamilyTaskHeadUserView
import com.lorrenia.quasato.user.UserPreferences
import java.util.ArrayList

class FamilyTaskFragment : MvpPageFragment<BaseTaskListPresenter, FamilyTaskView>(), FamilyTaskView {

    /**
     * Lazy, so the progress is built on its first show, when requireContext() has an attached
     * context instead of throwing.
     */
    private val mSTProgress by lazy { STProgress(requireContext()) }
    private val taskHeaderUserView: FamilyTaskHeadUserView by bindView(R.id.header_view)
    private val contentContainer: ContentContainer by bindView(R.id.container)
    private val rvList: RecyclerView by bindView(R.id.contentcontainer_content)

    /**
     * The source name is an empty string when the host is not a BaseActivity; the listener's
     * callbacks reach the presenter and rvList of this fragment.
     */
    private val legoAdapter: FamilyTaskAdapter by lazy {
        val source = (activity as? BaseActivity)?.getSourceName() ?: ""
        FamilyTaskAdapter(source, createTaskListener())
    }
    /**
     * The sub task item whose dialog was just dismissed; reorderTask reads it.
     */
    private var taskListBean: FamilyTaskListBean? = null
    /**
     * The card holding taskListBean among the adapter rows.
     */
    private var taskBean: FamilyTaskBean? = null
    /**
     * Bank data stored by updateUserBank when its flag is true; the header only shows it once a
     * dialog closes.
     */
    private var userBank: FamilyUserBankBean? = null

    override fun createPresenter(): BaseTaskListPresenter = TaskListPresenter()

    override fun notifyListChanged() {
        UserPreferences.setTaskListUpdated(true)
        // No position is known here, so every row is redrawn.
        legoAdapter.notifyDataSetChanged()
    }

    override fun showLoading() {
        mSTProgress.show()
    }

    override fun hideLoading() {
        mSTProgress.hide()
    }

    override fun showCheckInDialog(data: FamilyTaskCheckInDialogDataBean) {
        FamilyTaskCheckInDialog.show(
            activity,
            data,
            object : Dismissible {
                override fun dismiss() {
                    // Rebinds the header from the stored bank data, but unlike the other two
                    // dialogs leaves the list order alone.
                    taskHeaderUserView.bindUserBank(userBank, true)
                }
            }
        )
    }

    override fun showCheckInCompleteDialog(
        data: FamilyTaskCheckInDialogDataBean,
        itemBean: FamilyTaskListBean,
        taskBean: FamilyTaskBean?
    ) {
        ExchangeDialog.show(
            activity,
            data,
            object : Dismissible {
                override fun dismiss() {
                    taskHeaderUserView.bindUserBank(userBank, true)
                    // Both fields are set before reorderTask runs because it reads them, so the
                    // rows move only after the dialog closes.
                    this@FamilyTaskFragment.taskBean = taskBean
                    this@FamilyTaskFragment.taskListBean = itemBean
                    reorderTask()
                }
            }
        )
    }

    override fun showCheckInRewardDialog(
        data: FamilyTaskCheckInDialogDataBean,
        itemBean: FamilyTaskListBean,
        taskBean: FamilyTaskBean?
    ) {
        CheckInDialog.show(
            activity,
            data,
            object : Dismissible {
                override fun dismiss() {
                    taskHeaderUserView.bindUserBank(userBank, true)
                    this@FamilyTaskFragment.taskBean = taskBean
                    this@FamilyTaskFragment.taskListBean = itemBean
                    reorderTask()
                }
            }
        )
    }

    // Moves finished tasks (or finished sub tasks) to the end of their list.
    private fun reorderTask() {
        // Nothing moves unless the sub task, its card and the card's sub list are all present.
        val itemBean = taskListBean ?: return
        val taskBean = taskBean ?: return
        val subList = taskBean.list ?: return
        val size = subList.size
        // index is -1 when the card is not among the rows; last is the final row index.
        val last = legoAdapter.items().size - 1
        val index = legoAdapter.items().indexOf(taskBean)
        // A card with one sub task moves without a status check, unless it is missing or already
        // last. Example: 5 rows, card at 1: removed, re-added at 4, notifyItemMoved(1, 4).
        if (size == 1 && index != -1 && index != last) {
            if (taskBean.type == "family_guide_card") {
                // This card type is dropped instead of moved, and the whole list is redrawn.
                legoAdapter.items().remove(taskBean)
                legoAdapter.notifyDataSetChanged()
            } else {
                legoAdapter.items().remove(taskBean)
                legoAdapter.items().add(last, taskBean)
                legoAdapter.notifyItemMoved(index, last)
            }
            return
        }
        if (size > 1) {
            // Every sub task has status 2: the card moves to the end. Example: 4 rows, card at 0,
            // moves to 3. If the card is missing or already last, the sub task move below runs
            // instead.
            if (subList.count { it.status == 2 } == subList.size && index != -1 && index != last) {
                legoAdapter.items().remove(taskBean)
                legoAdapter.items().add(last, taskBean)
                legoAdapter.notifyItemMoved(index, last)
            } else {
                // Otherwise only the sub task moves, to the end of its own list. Example: 4 sub
                // tasks, claimed one at 1 gives moveSubTask(card, item, 1, 3); nothing happens if
                // it is missing or already last.
                val subIndex = subList.indexOf(itemBean)
                val lastItem = size - 1
                if (subIndex != -1 && subIndex != lastItem) {
                    legoAdapter.moveSubTask(taskBean, itemBean, subIndex, lastItem)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Not attached here; the fragment framework adds the returned view to the container.
        return inflater.inflate(R.layout.fragment_family_tasks, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Also set in onStart; the visit time is rewritten each time the view is created.
        UserPreferences.setTaskPageVisible(true)
        UserPreferences.setTaskPageVisitTime(System.currentTimeMillis())
        setupViews()
    }

    private fun setupViews() {
        // First use of legoAdapter, so it is built here, after the fragment has its activity.
        rvList.adapter = legoAdapter
        rvList.layoutManager = LinearLayoutManager(rvList.context)
        rvList.itemAnimator = DefaultItemAnimator()
        // The retry on the error or no-connection screen simply reloads.
        contentContainer.setWarningClickListener { presenter.loadData() }
    }

    private fun createTaskListener() = object : ExchangeInteraction {
        override fun onJoinClick() {
            // Scrolls back to the first row.
            rvList.smoothScrollToPosition(0)
        }

        override fun onTaskClick() {}

        override fun onDismiss() {
            // Any dismissal reloads the whole list.
            presenter.loadData()
        }

        override fun onPageChanged(link: String) {
            UrlRouter.openUrl(context, link)
        }

        override fun onTaskReceive(
            type: String,
            itemBean: FamilyTaskListBean,
            flag: Boolean,
            taskBean: FamilyTaskBean?
        ) {
            presenter.claimTaskReward(type, itemBean, flag, taskBean)
        }

        override fun onRefresh() {
            // Skipped when the fragment is no longer attached to an activity.
            activity?.let { showUnlockDialog(it) }
        }
    }

    private fun showUnlockDialog(context: Context) {
        // No parent, because the root is placed in a dialog, not in this fragment's views.
        val root = LayoutInflater.from(context).inflate(R.layout.dialog_family_task_unlock_tip, null)
        var dialog: AlertDialog? = AlertDialog.Builder(context)
            .setView(root)
            .setNegativeButton(R.string.CANCEL) { dialog, _ -> dialog?.dismiss() }
            .setPositiveButton(R.string.join) { dialog, _ ->
                FamilyService.openFamily(context)
                // Closes the dialog after the family page is opened.
                dialog?.dismiss()
            }
            .create()
        dialog?.setCanceledOnTouchOutside(true)
        // Drops the local reference once the dialog goes away.
        dialog?.setOnDismissListener { dialog = null }
        dialog?.show()
    }

    override fun updateUserBank(data: FamilyUserBankBean, flag: Boolean) {
        // true: kept for the next dialog dismissal, header untouched now; false: bound to the
        // header at once.
        if (flag) {
            userBank = data
        } else {
            taskHeaderUserView?.bindUserBank(data, flag)
        }
    }

    override fun showTaskList(data: List<FamilyTaskBaseBean>) {
        // The rows go into a new mutable list instead of the caller's list.
        val list = ArrayList<Any>()
        list.addAll(data)
        legoAdapter.setItems(list)
        // An empty result leaves the container in whatever state it already shows.
        if (list.size > 0) {
            contentContainer.showContent()
        }
    }

    override fun showErrorMessage(message: String?) {
        // Errors replace the screen only when there are no rows; a loaded list stays visible. The
        // header is cleared as well.
        if (legoAdapter.itemCount == 0) {
            contentContainer.setWarningConnectMessage(ResourceUtils.getString(R.string.common_reload))
            contentContainer.showError(message)
            taskHeaderUserView.bindUserBank(null, false)
        }
    }

    override fun showNetworkError() {
        // Same rule as showErrorMessage, with the network error text.
        if (legoAdapter.itemCount == 0) {
            contentContainer.setWarningConnectMessage(ResourceUtils.getString(R.string.common_reload))
            contentContainer.showNoConnection(ResourceUtils.getString(R.string.network_error))
            taskHeaderUserView.bindUserBank(null, false)
        }
    }

    override fun onStart() {
        super.onStart()
        UserPreferences.setTaskPageVisible(true)
    }

    override fun onStop() {
        super.onStop()
        // Cleared on stop so the flag is true only between onStart and onStop.
        UserPreferences.setTaskPageVisible(false)
    }

    override fun onDestroyView() {
        // legoAdapter lives as long as the fragment, so it is detached from the old RecyclerView
        // before the view is destroyed.
        rvList.adapter = null
        super.onDestroyView()
    }

}
