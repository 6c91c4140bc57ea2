/*
 * Forwards family operations to an IFamilyService implementation looked up through Service2. The
 * lookup happens once, on first use of any method, and every later call reuses it. When no
 * implementation is found, each method does nothing, and the ones returning Any? give null.
 */
package com.lorrenia.quasato.familyinterface

import android.content.Context

import androidx.fragment.app.FragmentManager

import com.lorrenia.quasato.familyinterface.bean.PatchJoinFamilyRequest
import com.lorrenia.zeldaplugin.provider.Service2

object FamilyService {
    // 首次使用时通过插件提供者获取家族服务实现
    private val service by lazy { Service2.get(IFamilyService::class.java) }

    @JvmStatic
    fun runFamilyTask(familyId: String?, joinFamily: Boolean, callback: Runnable?): Any? {
        return service?.runFamilyTask(familyId, joinFamily, callback)
    }

    @JvmStatic
    fun runFamilyAction(familyId: String?, action: String?, joinFamily: Boolean, onSuccess: Runnable?, onFailure: Runnable?): Any? {
        return service?.runFamilyAction(familyId, action, joinFamily, onSuccess, onFailure)
    }

    @JvmStatic
    fun openFamily(context: Context) {
        service?.openFamily(context)
    }

    @JvmStatic
    fun openFamilyPage(context: Context, OpenFromGroup: String?, tabType:String? = null,joinFamily: Boolean? = false,joinPut:Int? = 0) {
        service?.openFamilyPage(context, OpenFromGroup,tabType,joinFamily,joinPut)
    }

    @JvmStatic
    fun openFamilyById(context: Context, familyId: String) {
        service?.openFamilyById(context, familyId)
    }

    @JvmStatic
    fun openFamilyList(context: Context) {
        service?.openFamilyList(context)
    }

    @JvmStatic
    fun getFamilyStatus(): Any? {
        return service?.getFamilyStatus()
    }

    @JvmStatic
    fun joinFamily(request: PatchJoinFamilyRequest, joinFamily: Boolean, onSuccess: Runnable?, onFailure: Runnable?): Any? {
        return service?.joinFamily(request, joinFamily, onSuccess, onFailure)
    }

    @JvmStatic
    fun showFamilyDialog(supportFragmentManager: FragmentManager, groupId: String) {
        service?.showFamilyDialog(supportFragmentManager, groupId)
    }

}
