/*
 * Drives a family home page: it fetches the family home data through the cache-then-network
 * transformer, pushes it to the view, and from the same result decides whether to request a
 * privilege guide or a title guide. attachView must run first, since it subscribes to RxBus events
 * whose handlers reload the home, finish the page or report an apply result. The last loaded
 * FamilyHomeBean is kept in familyHome and read by the link-event handler. Intent extras supply
 * the family id, invite code and moment flag, and every request's disposable is registered through
 * addDisposable.
 */
package com.lorrenia.quasato.familylib.presenter

import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.familyinterface.data.FamilyLinkPair
import com.lorrenia.quasato.familyinterface.data.FamilyRoleEntry
import com.lorrenia.quasato.familyinterface.data.FamilyStringPair
import com.lorrenia.quasato.familyinterface.data.FamilyValueHolder
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.base.FamilyHomeBasePresenter
import com.lorrenia.quasato.familylib.base.FamilyHomeView
import com.lorrenia.quasato.familylib.bean.FamilyCloseGuideRequest
import com.lorrenia.quasato.familylib.bean.FamilyHomeBean
import com.lorrenia.quasato.familylib.bean.FamilyPrivilegeBean
import com.lorrenia.quasato.familylib.bean.FamilyTitleGuideBean
import com.lorrenia.quasato.familylib.network.FamilyApiClient
import com.lorrenia.quasato.ktvinterfacelib.event.KtvInterfaceEvent
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.checkIn.CheckInNetwork
import io.reactivex.android.schedulers.AndroidSchedulers

class FamilyHomePresenter : FamilyHomeBasePresenter() {
    /**
     * Read once on first access; if intent2 is still null at that moment, lazy caches null and
     * later reads stay null.
     */
    override val id: String? by lazy { intent2?.getStringExtra("id") }
    val inviteCode: String? by lazy { intent2?.getStringExtra("invite_code") }
    /**
     * Null only when intent2 is null, since the extra defaults to false; the guide check treats
     * null the same as false.
     */
    private val isMomentUpdate: Boolean? by lazy { intent2?.getBooleanExtra("isMomentUpdate", false) }
    /**
     * Set by each successful home load and null until the first one, so the FamilyLinkPair handler
     * reloads rather than finishing before then.
     */
    private var familyHome: FamilyHomeBean? = null
    /**
     * Inclusive limit on the title guide show count: counts 0, 1 and 2 pass the check, while 3
     * does not. Nothing in this class increments the count.
     */
    private val maxLevel = 2

    override fun attachView(view: FamilyHomeView?) {
        super.attachView(view)
        // Each attach registers the RxBus listeners through subscribeEvents.
        subscribeEvents()
    }

    override fun loadFamilyHome() {
        class FamilyHomeCallback : ApiSubscriber<FamilyHomeBean>() {
            override fun onData(t: FamilyHomeBean) {
                familyHome = t
                // The role type falls back to 0 when the response has no family or no role.
                UserManager.getCurrentUser()?.familyRoleId = t.family?.role?.type ?: 0
                view?.showHomeData(t)
            }

            override fun onFinish() {
                view?.stopRefreshing()
            }

            override fun showError(code: Int, message: String) {
                when (code) {
                    // For this code the presenter broadcasts a FamilyRoleEntry with a null role
                    // for the current user and this id, then closes the page with the server
                    // message.
                    1100016 -> {
                        RxBus.getInstance().post(FamilyRoleEntry(UserManager.getCurrentUserId(), id, null))
                        view?.showErrorAndFinish(message)
                    }
                    else -> {
                        view?.showMessage(message)
                    }
                }
            }

            override fun onNetworkError() {
                view?.showMessage(ResourceUtils.getString(R.string.network_error))
            }
        }

        // Order matters: doOnNext sits after the pass-through transformer and before the cache
        // transformer, so the guide checks, tracking and role broadcast are attached at that point
        // in the chain. The cache key combines the id and the display language, so each language
        // keeps its own cached copy.
        FamilyApiClient.API.getFamilyHome(id)
                .compose(RxCache.passThroughTransformer())
                .doOnNext {
                    // Guides are skipped only when isMomentUpdate is true; false and null both
                    // lead to showGuideIfNeeded.
                    if (isMomentUpdate != null && isMomentUpdate == false) {
                        showGuideIfNeeded(it)
                    } else if (isMomentUpdate == null) {
                        showGuideIfNeeded(it)
                    }
                    view?.trackHomeData(it)
                    // The family id broadcast here comes from the response body, not from the
                    // intent.
                    RxBus.getInstance().post(FamilyRoleEntry(UserManager.getCurrentUserId(), it.family?.id, it.family?.role))
                }
                .compose(RxCache.cacheThenNetworkTransformer<FamilyHomeBean>("family_home_${id}${AppPreferences.settingLanguageShowName}", FamilyHomeBean::class.java))
                .subscribeWith(FamilyHomeCallback())
                .let { addDisposable(it.disposable) }
    }


    override fun loadFamilyStatus() {
        class FamilyStatusCallback : ApiSubscriber<EmptyResponse>() {
            override fun onData(t: EmptyResponse) {

            }

            override fun showError(code: Int, message: String) {
                view?.showMessage(message)
            }

            override fun onNetworkError() {
                view?.showMessage(ResourceUtils.getString(R.string.network_error))
            }

            override fun onFinish() {

            }
        }
        // Sends the join request with the optional invite code. Success does nothing here, and
        // errors surface only as messages.
        FamilyApiClient.joinFamily(id, inviteCode)
                .compose(RxCache.passThroughTransformer())
                .subscribeWith(FamilyStatusCallback())
                .let { addDisposable(it.disposable) }
    }

    override fun closeGuide(guide: FamilyHomeBean.FamilyGuide) {
        // Fire-and-forget: CloseGuideCallback ignores every result.
        FamilyApiClient.API.closeFamilyGuide(FamilyCloseGuideRequest(guide.type))
                .compose(RxCache.passThroughTransformer())
                .subscribeWith(CloseGuideCallback())
                .let { addDisposable(it.disposable) }
    }

    private fun subscribeEvents() {
        // Only events for the current user and this family pass. Without an invite code the view
        // receives an apply result; with one, the home reloads.
        addDisposable(RxBus.getInstance().toObservable(FamilyStringPair::class.java)
                .filter { it.first == UserManager.getCurrentUserId() && it.second == id }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (inviteCode.isNullOrEmpty()) {
                        view?.onApplyResult(true)
                    } else {
                        loadFamilyHome()
                    }
                })
        // An owner leaves the page, while anyone else, or a presenter with no loaded home yet,
        // reloads.
        addDisposable(RxBus.getInstance().toObservable(FamilyLinkPair::class.java)
                .filter { it.first == UserManager.getCurrentUserId() && it.second == id }
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (familyHome?.family?.isOwner == true) {
                        view?.finishPage()
                    } else {
                        loadFamilyHome()
                    }
                })
        // Every KtvInterfaceEvent triggers a reload, with no filter on family.
        addDisposable(RxBus.getInstance().toObservable(KtvInterfaceEvent::class.java)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    loadFamilyHome()
                })
        // Reloads only when the held value equals this family id.
        addDisposable(RxBus.getInstance().toObservable(FamilyValueHolder::class.java)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it.value == id) {
                        loadFamilyHome()
                    }
                })
    }

    /**
     * Returns true as soon as the privilege request is sent, not when a guide is shown, and the
     * caller uses this to skip the title guide. The request needs the privilege flag set and a
     * last guide dialog time before today. The view sees the guide only when privilegeInfo is
     * non-null, and failures stay silent.
     */
    private fun showPrivilegeIfNeeded(): Boolean {
        if (UserPreferences.shouldShowFamilyPrivilege
                && CheckInNetwork.isDateBeforeToday(UserPreferences.lastFamilyGuideDialogShowTime)) {
            class PrivilegeCallback : ApiSubscriber<FamilyPrivilegeBean>() {
                override fun onData(t: FamilyPrivilegeBean?) {
                    if (t?.privilegeInfo != null) {
                        view?.showPrivilegeGuide(t)
                    }
                }

                override fun showError(code: Int, message: String) {

                }

                override fun onNetworkError() {

                }

                override fun onFinish() {

                }
            }

            FamilyApiClient.API.getFamilyPrivileges()
                    .compose(RxCache.passThroughTransformer())
                    .subscribeWith(PrivilegeCallback())
                    .let { addDisposable(it.disposable) }
            return true
        }
        return false
    }

    private fun showGuideIfNeeded(familyHome: FamilyHomeBean) {
        // Returns silently when the response has no family or the user is not a member. Owners go
        // straight to showTitleGuide without the privilege check. Other members try the privilege
        // guide first, and only when it was not requested do elders without a title go on to the
        // title guide.
        val family = familyHome.family ?: return
        if (!family.isInFamily) return
        if (family.isOwner) {
            showTitleGuide(familyHome)
        } else if (!showPrivilegeIfNeeded() && family.isElder && family.hasTitle != true) {
            val currentLevel = AppPreferences.familyTitleGuideShowCount
            // Example: a count of 2 with a last show time of yesterday passes, while a count of 3
            // or a time of today stops here.
            if (currentLevel <= maxLevel && CheckInNetwork.isDateBeforeToday(AppPreferences.familyTitleGuideLastShowTime)) {
                showTitleGuide(familyHome)
            }
        }
    }

    private fun showTitleGuide(familyHome: FamilyHomeBean) {
        val hasTitle = familyHome.family?.hasTitle
        val currentLevel = AppPreferences.familyTitleGuideShowCount
        // Title, count and date are checked again here because owners arrive without the earlier
        // checks. This step also requires the shared last guide dialog time to be before today.
        if (hasTitle != true &&
                currentLevel <= maxLevel &&
                CheckInNetwork.isDateBeforeToday(AppPreferences.familyTitleGuideLastShowTime) &&
                CheckInNetwork.isDateBeforeToday(UserPreferences.lastFamilyGuideDialogShowTime)) {
            class TitleGuideCallback : ApiSubscriber<FamilyTitleGuideBean>() {
                override fun onData(t: FamilyTitleGuideBean?) {
                    t?.let {
                        view?.showTitleGuide(it)
                    }
                }

                override fun showError(code: Int, message: String?) {

                }

                override fun onNetworkError() {

                }

                override fun onFinish() {

                }
            }
            // Requests the guide for this family; a null body or any error shows nothing.
            FamilyApiClient.API.familyTitleGuide(familyHome.family?.id)
                    .compose(RxCache.passThroughTransformer())
                    .subscribeWith(TitleGuideCallback())
                    ?.let { addDisposable(it.disposable) }
        }
    }
}
