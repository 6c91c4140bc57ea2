/*
 * Drives a family member list built on ListPresenter with a MemberDataSource and runs actions
 * against it. Role changes and removals both go through changeMembersRole. On success they edit
 * either the inherited dataCache or the member model in place, then redraw with showItems. Follow
 * and unfollow results go to nested callbacks that only show toasts, while title changes are
 * reported back to the view or shown as a dialog.
 */
package com.lorrenia.quasato.familylib.presenter

import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.adapter2.MemberAdapter
import com.lorrenia.quasato.familylib.base.FamilyMembersView
import com.lorrenia.quasato.familylib.bean.FamilyMemberRole
import com.lorrenia.quasato.familylib.bean.FamilyTitleSetRequest
import com.lorrenia.quasato.familylib.bean.FamilyTitleSetResponse
import com.lorrenia.quasato.familylib.network.FamilyApiClient
import com.lorrenia.quasato.familylib.datasource.MemberDataSource as FamilyMembersSource
import com.lorrenia.quasato.general.list.ListPresenter
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.FamilyTitle
import com.lorrenia.quasato.user.model.FollowResponseBean

/**
 * The identity lambda passes data-source items into the list unchanged; keyPrefix is also reused
 * to build the follow and unfollow keys.
 */
class FamilyMembersPresenter(private val keyPrefix: String, private val showAll: Boolean) : ListPresenter<Any, FamilyMembersView>(FamilyMembersSource(keyPrefix, showAll), { it }, null) {

    // Each check casts dataSource back to the MemberDataSource built in the constructor and
    // compares selfRole with a different fixed value. At most one of the three is therefore true,
    // and any other value makes all three false.
    fun isOwner() = (dataSource as FamilyMembersSource).selfRole == 30
    fun isAdmin() = (dataSource as FamilyMembersSource).selfRole == 20
    fun isMember() = (dataSource as FamilyMembersSource).selfRole == 10

    fun removeMember(model: MemberAdapter.MemberModel?) {
        // A null model returns before any request is sent or any dialog is touched.
        model ?: return

        view?.dismissLoadingDialog()
        val subscriber = object : ApiSubscriber<FamilyInfoBean>() {
            override fun onSuccess(bean: FamilyInfoBean) {
                // Removal is applied locally only after the server succeeds; remove drops the
                // first cache entry equal to model, and a model not in the cache leaves the cache
                // unchanged before the redraw.
                dataCache.remove(model)
                view?.showItems(dataCache, hasMore)
            }

            override fun onNetworkError() {
                ToastUtils.showToast(ResourceUtils.getString(R.string.network_error))
            }

            override fun showError(code: Int, message: String?) {
                // A null server message falls back to the generic server error string.
                ToastUtils.showToast(message ?: ResourceUtils.getString(R.string.common_server_error))
            }

            override fun onFinish() {
                view?.dismissLoadingDialog()
            }
        }
        // Removal reuses the role-change call with a role of 0 and the member's user ID, which may
        // be null.
        FamilyApiClient.API
            .changeMembersRole(FamilyMemberRole(model.member.user?.userID, 0L))
            .compose(RxCache.passThroughTransformer())
            .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    fun changeRole(model: MemberAdapter.MemberModel?, role: Long) {
        model ?: return

        view?.dismissLoadingDialog()
        val subscriber = object : ApiSubscriber<FamilyInfoBean>() {
            override fun onSuccess(bean: FamilyInfoBean) {
                // The server's returned role is written into the member model in place, so the
                // redraw shows it without dataCache itself changing.
                model.member.role = bean?.role
                view?.showItems(dataCache, hasMore)
            }

            override fun onNetworkError() {
                ToastUtils.showToast(ResourceUtils.getString(R.string.network_error))
            }

            override fun showError(code: Int, message: String?) {
                ToastUtils.showToast(message ?: ResourceUtils.getString(R.string.common_server_error))
            }

            override fun onFinish() {
                view?.dismissLoadingDialog()
            }
        }
        FamilyApiClient.API
            .changeMembersRole(FamilyMemberRole(model.member.user?.userID, role))
            .compose(RxCache.passThroughTransformer())
            .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    fun followUser(userId: String?) {
        userId ?: return
        // The key is keyPrefix, userId and a trailing space joined together; unfollowUser builds
        // it the same way.
        UserManager.followUser("$keyPrefix$userId ", userId)
            .subscribeWith(FollowCallback())
            .also { addDisposable(it.disposable) }
    }

    fun unfollowUser(userId: String?) {
        userId ?: return
        UserManager.unfollowUser("$keyPrefix$userId ", userId)
            .subscribeWith(UnfollowCallback())
            .also { addDisposable(it.disposable) }
    }

    fun changeTitle(familyId: String?, title: FamilyTitle) {
        FamilyApiClient.API.familyTitleChange(FamilyTitleSetRequest(familyId, title.titleId))
            .compose(RxCache.passThroughTransformer())
            .subscribeWith(object : ApiSubscriber<FamilyTitleSetResponse>() {
                override fun onSuccess(response: FamilyTitleSetResponse) {
                    // A null or empty reason counts as success. For example, a reason of "" calls
                    // onTitleUpdated, while any non-empty reason is shown in a dialog and the
                    // title is not reported as changed.
                    if (response?.reason.isNullOrEmpty()) {
                        view?.onTitleUpdated(familyId, title)
                    } else {
                        view?.showMessageDialog(response?.reason)
                    }
                }

                override fun onFinish() {
                }

                override fun showError(code: Int, message: String?) {
                    // Unlike removeMember and changeRole, an empty message also falls back to the
                    // default text here.
                    ToastUtils.showToast(if (message.isNullOrEmpty()) ResourceUtils.getString(R.string.tip_unknown_error) else message)
                }

                override fun onNetworkError() {
                    ToastUtils.showToast(ResourceUtils.getString(R.string.network_error))
                }
            })
            ?.let { addDisposable(it.disposable) }
    }

    // Declared as a nested class with no reference to the presenter, so follow results are
    // reported only through toasts and the view is never updated.
    class FollowCallback : ApiSubscriber<FollowResponseBean>() {
        override fun onSuccess(bean: FollowResponseBean) {
            ToastUtils.showToast(ResourceUtils.getString(R.string.follow_success))
        }

        override fun showError(code: Int, message: String?) {
            // The server's code and message are ignored, so every failure shows the same
            // follow_fail text.
            ToastUtils.showToast(ResourceUtils.getString(R.string.follow_fail))
        }

        override fun onNetworkError() {
            ToastUtils.showToast(ResourceUtils.getString(R.string.network_error_tips))
        }

        override fun onFinish() {
        }
    }

    class UnfollowCallback : ApiSubscriber<EmptyResponse>() {
        override fun onSuccess(response: EmptyResponse) {
            ToastUtils.showToast(ResourceUtils.getString(R.string.unfollow_success_default))
        }

        override fun showError(code: Int, message: String?) {
            // Unfollow failures reuse the follow_fail text as well.
            ToastUtils.showToast(ResourceUtils.getString(R.string.follow_fail))
        }

        override fun onNetworkError() {
            ToastUtils.showToast(ResourceUtils.getString(R.string.network_error_tips))
        }

        override fun onFinish() {
        }
    }
}
