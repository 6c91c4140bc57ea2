package com.lorrenia.quasato.profile.editprofile.presenter

import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.rx.BaseObserver
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.R
import com.lorrenia.quasato.bean.AddProfileInfoBean
import com.lorrenia.quasato.profile.contract.AddProfileContract

/**
 * Adds or edits one education or career entry of the user's profile. The entry comes in the
 * intent ("key_add_profile_info"); each save sends it to the server, and a saved entry goes back
 * to the page (showInputError, which hands the result back and closes).
 */
class AddProfileInfoPresenter : AddProfileContract.AddProfilePresenter() {
    private val api by lazy { QuasaToApplication.getApplicationComponent().getApi() }
    private var infoBean: AddProfileInfoBean? = null
    private var original: AddProfileInfoBean? = null

    override fun getViewClass(): Class<*> = AddProfileContract.AddProfileView::class.java

    /** Hands the entry being edited (or a new empty one) to the page. */
    fun start() {
        val bean = intent2?.getParcelableExtra<AddProfileInfoBean>("key_add_profile_info") ?: AddProfileInfoBean()
        original = AddProfileInfoBean().apply {
            index = bean.index
            name = bean.name
            position = bean.position
            date_start = bean.date_start
            date_end = bean.date_end
        }
        infoBean = bean
        view?.showProfileInfo(bean)
    }

    fun setInfoBean(bean: AddProfileInfoBean?) {
        infoBean = bean
    }

    /** Adds an education entry. */
    fun saveSchool(bean: AddProfileInfoBean) {
        api.addEducation(bean, SaveObserver())
    }

    /** Saves an edited career entry. */
    fun saveSchoolTime(bean: AddProfileInfoBean) {
        api.editCareer(bean, SaveObserver())
    }

    /** Saves an edited education entry. */
    fun saveCompany(bean: AddProfileInfoBean) {
        api.editEducation(bean, SaveObserver())
    }

    /** Adds a career entry. */
    fun saveCareerPosition(bean: AddProfileInfoBean) {
        api.addCareer(bean, SaveObserver())
    }

    /**
     * Whether the page's inputs differ from the entry as it came (so leaving should be confirmed).
     * The position counts only for a career entry.
     */
    override fun saveProfile(isForceSave: Boolean, nickName: String, introduce: String, sex: String, birthDay: String): Boolean {
        val from = original ?: return nickName.isNotEmpty() || introduce.isNotEmpty() || sex.isNotEmpty() || birthDay.isNotEmpty()
        return nickName != (from.name ?: "") ||
            (isForceSave && introduce != (from.position ?: "")) ||
            sex != display(from.date_start) ||
            birthDay != display(from.date_end)
    }

    private fun display(date: String?): String = if (date.isNullOrEmpty()) "" else StringUtils.formatDisplayDate(date)

    private inner class SaveObserver : BaseObserver<EmptyResponse>() {
        override fun onSuccess(t: EmptyResponse) {
            view?.showInputError("")
        }

        override fun onError(e: Throwable) {
            view?.showErrorCode(R.string.network_error)
        }

        override fun onComplete() {
        }
    }
}
