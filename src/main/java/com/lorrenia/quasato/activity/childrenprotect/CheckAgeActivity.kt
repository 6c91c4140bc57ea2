/*
 * Age check screen. The user picks a birth date on a DatePicker capped at today, and each change
 * turns the date into an Int birthday and recomputes the underage flag. Save calls onConfirm: when
 * underage is true the birthday is sent through editProfile behind a loading dialog, and on
 * success the user model's isNeedAgeVerify is cleared, the contacts guide opens if isNeedBack is
 * set, and the screen finishes. Otherwise ParentalConsentActivity opens with the target extra. The
 * need_back extra also decides whether the back key works.
 */
package com.lorrenia.quasato.activity.childrenprotect

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorrenia.common.view.dialog.LoadingDialog
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.date.DateFormatType
import com.lorrenia.framework.utils.date.DateUtils2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.guide.NuxGuideContactsActivity
import com.lorrenia.quasato.user.model.EditProfileModel
import com.lorrenia.quasato.user.network.ApiServiceHolder
import io.reactivex.Observable
import java.util.Calendar

class CheckAgeActivity : BaseActivity(), DatePicker.OnDateChangedListener {
    private val mDatePicker by bindView<DatePicker>(R.id.date_picker)
    private val mBack by bindView<ImageView>(R.id.back_iv)
    private val mTxtTitle by bindView<TextView>(R.id.title_tv)
    private val mSerchIv by bindView<ImageView>(R.id.search_iv)
    private val mTxtSave by bindView<TextView>(R.id.age_store)
    /**
     * Defaults to true when the extra is missing. When false, the back key is swallowed and the
     * contacts guide is skipped after saving.
     */
    private val isNeedBack by lazy {
        intent.getBooleanExtra(KEY_NEED_BACK, true)
    }

    private var currentYear = 0
    private var currentMonth = 0
    private var currentDay = 0
    private var loadingDialog: LoadingDialog? = null
    private var birthdayValue: Int? = 0
    /**
     * Starts false and only changes in checkUnderage, which runs from onDateChanged.
     */
    private var underage: Boolean? = false
    private val minAge = 13

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_age_check)
        initViews()
    }

    private fun initViews() {
        val calendar = Calendar.getInstance()
        currentYear = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is 0-based, so this stores a 1-based month, matching the monthOfYear + 1
        // passed from onDateChanged.
        currentMonth = calendar.get(Calendar.MONTH) + 1
        currentDay = calendar.get(Calendar.DAY_OF_MONTH)
        mSerchIv.visibility = View.INVISIBLE
        mTxtTitle.text = getString(R.string.age_title)
        mBack.visibility = View.GONE
        // init does not fire onDateChanged. Until the user changes the date, underage stays false
        // and Save goes to parental consent.
        mDatePicker.init(currentYear, mDatePicker.month, currentDay, this)
        // Prevents choosing a future date.
        mDatePicker.maxDate = System.currentTimeMillis()
        mTxtSave.setOnClickListener {
            onConfirm()
        }

        // Always true here because the back icon was hidden just above, so the title is always
        // re-laid out with a 50 px left margin and vertical centering.
        if (mBack.visibility == View.GONE) {
            val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.leftMargin = 50
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
            mTxtTitle.layoutParams = layoutParams
            mTxtTitle.gravity = Gravity.CENTER_VERTICAL
        }
    }

    /**
     * Take current year Y. A future year returns and keeps the old flag. Birth year Y-14 gives 14
     * > 13, so the flag is true at once. Birth year Y-13 gives 13: a later month, or the same
     * month with a day on or after today, gives 12, so the flag is false. Any other date gives 14,
     * so the flag is true.
     */
    private fun checkUnderage(year: Int, monthOfYear: Int, dayOfMonth: Int) {

        if (currentYear < year) {
            return
        }
        var calculateAge = currentYear - year
        if (calculateAge > minAge) {
            underage = true
            return
        }
        if (currentMonth < monthOfYear) {
            calculateAge--
        } else if (currentMonth == monthOfYear && currentDay <= dayOfMonth) {
            calculateAge--
        } else {
            calculateAge++
        }

        if (calculateAge > minAge) {
            underage = true
        } else {
            underage = false
        }
    }

    private fun onConfirm() {
        if (underage == true) {
            submitBirthday()
        } else {
            // The target defaults to 1 and is passed on unchanged to the consent screen.
            val target = intent.getIntExtra("purchase_success_target_key", 1)
            ParentalConsentActivity.start(this, false, target)
            finish()
        }
    }

    private fun submitBirthday() {
        val profileModel = EditProfileModel()
        // Null when the date could not be formatted, and the request is still sent.
        profileModel.birthday = birthdayValue?.toString()
        showLoading()
        // The same callback instance is used for every request, and its disposable is handed to
        // addDisposable.
        editProfileRequest(profileModel).subscribe(callback)
        addDisposable(callback.disposable)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes the back key, so the screen cannot be left this way when
        // need_back is false.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isNeedBack) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    private fun showLoading() {
        loadingDialog = LoadingDialog(this@CheckAgeActivity)
        // Not cancelable, so the user cannot dismiss it while the request is running. Each call
        // creates a new dialog.
        loadingDialog?.setCancelable(false)
        loadingDialog?.show()
    }

    private fun dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog?.dismiss()
            // Clearing the reference makes repeated calls do nothing.
            loadingDialog = null
        }
    }

    private fun editProfileRequest(profileModel: EditProfileModel): Observable<EmptyResponse> {
        return ApiServiceHolder.api.editProfile(profileModel)
            .compose(RxCache.passThroughTransformer<EmptyResponse>())
    }

    fun initStatusBar() {

    }

    private val callback = object : ApiSubscriber<EmptyResponse>() {
        // Errors show a short message. Hiding the loading dialog is left to onFinish.
        override fun onNetworkError() {
            showToast(R.string.network_error_toast)
        }

        override fun showError(code: Int, message: String?) {
            if (message.isNullOrEmpty()) showToast(R.string.common_server_error) else showToast(message)
        }

        override fun onFinish() {
            dismissLoading()
        }

        override fun onData(emptyResponse: EmptyResponse) {
            onResult(emptyResponse)
        }

        fun onResult(emptyResponse: EmptyResponse?) {
            // Read, modify and write back. If no user model is stored, null is written back
            // unchanged.
            val userModel = UserPreferences.userModel
            userModel?.isNeedAgeVerify = false
            UserPreferences.userModel = userModel
            // The contacts guide opens only when isNeedBack is true, but the screen finishes in
            // both cases.
            if (isNeedBack)
                startActivity(Intent(this@CheckAgeActivity, NuxGuideContactsActivity::class.java))
            finish()
        }
    }

    override fun onDateChanged(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val calendar = Calendar.getInstance()
        // Calendar takes the picker's 0-based month, while checkUnderage receives it converted to
        // 1-based.
        calendar.set(year, monthOfYear, dayOfMonth)
        val birthday = DateUtils2.formatDate(calendar.time, DateFormatType.YYYYMMDD)
        // The formatted date string is parsed into an Int.
        birthdayValue = birthday?.toInt()
        checkUnderage(year, monthOfYear + 1, dayOfMonth)
    }

    companion object {
        private const val KEY_NEED_BACK = "need_back"
        /**
         * Sets the same two extras this activity reads: need_back and the purchase target.
         */
        fun start(context: Context, needBack: Boolean, target: Int) {
            val intent = Intent(context, CheckAgeActivity::class.java)
            intent.putExtra(KEY_NEED_BACK, needBack)
            intent.putExtra("purchase_success_target_key", target)
            context.startActivity(intent)
        }
    }
}
