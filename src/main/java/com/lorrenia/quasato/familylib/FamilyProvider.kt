package com.lorrenia.quasato.familylib

import com.lorrenia.quasato.familylib.adapter2.FamilyAnnouncementAdapter
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentManager
import com.quavarex.router.RouteRule
import com.quavarex.service.annotation.ExportedMethod
import com.quavarex.service.annotation.ServiceClass
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.quasato.familyinterface.IFamilyService
import com.lorrenia.quasato.familyinterface.bean.PatchJoinFamilyRequest
import com.lorrenia.quasato.familylib.network.FamilyApiClient
import com.lorrenia.quasato.familylib.ui.FamilyPartyRoomDialog
import com.lorrenia.quasato.user.UserManager
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Implements IFamilyService: registers the links to a family's home, info, members and titles and to the
 * family square (DeepLinks' family home, info, members, title and square links) and answers the other parts' calls (open a family, ask to join one). A
 * join hands back its subscription, which the caller may dispose.
 */
@ServiceClass
class FamilyProvider : IFamilyService {

    @ExportedMethod
    override fun init() {
        AppRouter.registerRoute(RouteRule("^/family/home/?", FamilyHomeActivity::class.java), false)
        AppRouter.registerRoute(RouteRule("^/family/members/?", FamilyMembersActivity::class.java), false)
        AppRouter.registerRoute(RouteRule("^/family/square/?", FamilySquareActivity::class.java), false)
        AppRouter.registerRoute(RouteRule("^/family/title/?", FamilyTitleActivity::class.java), false)
        AppRouter.registerRoute(RouteRule("^/family/info/?", FamilyInfoActivity::class.java), false)
    }

    override fun runFamilyTask(familyId: String?, joinGroup: Boolean, callback: Runnable?): Any? {
        return runFamilyAction(familyId, null, joinGroup, callback, null)
    }

    /** Asks to join [familyId], with [action] as the invitation code when there is one. */
    override fun runFamilyAction(familyId: String?, action: String?, joinGroup: Boolean, onSuccess: Runnable?, onFailure: Runnable?): Any? {
        return FamilyApiClient.joinFamily(familyId, action ?: "", joinGroup)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess?.run() }, { onFailure?.run() })
    }

    /** The signed-in user's own family, or the entrance to building one (which checks the coins that building costs). */
    override fun openFamily(context: Context?) {
        context ?: return
        val familyId = UserManager.getCurrentUser()?.family?.familyId
        if (familyId.isNullOrEmpty()) {
            context.startActivity(Intent(context, FamilyBuildEntranceActivity::class.java))
        } else {
            FamilyHomeActivity.launch(context, familyId)
        }
    }

    override fun openFamilyPage(context: Context?, OpenFromGroup: String?, tabKey: String?, joinGroup: Boolean?, joinPut: Int?) {
        context ?: return
        FamilyHomeActivity.launchWithOptions(context, OpenFromGroup, tabKey, joinGroup, joinPut)
    }

    override fun openFamilyById(context: Context?, familyId: String?) {
        context ?: return
        FamilyHomeActivity.launch(context, familyId)
    }

    override fun openFamilyList(context: Context?) {
        openFamily(context)
    }

    /** The family announcement's row of the family home's moments list. */
    override fun getFamilyStatus(): Any? = FamilyAnnouncementAdapter()

    override fun joinFamily(request: PatchJoinFamilyRequest?, joinGroup: Boolean, onSuccess: Runnable?, onFailure: Runnable?): Any? {
        request ?: return null
        return FamilyApiClient.patchJoinFamily(request)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess?.run() }, { onFailure?.run() })
    }

    override fun showFamilyDialog(fragmentManager: FragmentManager?, groupId: String?) {
        fragmentManager ?: return
        FamilyPartyRoomDialog.show(fragmentManager, groupId ?: "")
    }
}
