/*
 * Lets a room manager edit and switch a gift challenge for a KTV room: its score target, its
 * duration (picked by index from ChallengeTimeUtils), and the auto-leave and auto-repeat switches.
 * The room id arrives through the arguments, and the presenter loads the config for it. The view
 * callbacks put the result on screen: showConfig fills the widgets, showResult or dismiss switch
 * the content container, and showEmpty finishes the activity. The score TextView and timeIndex
 * hold the current edits, and the submit, exit and refresh paths all read them. Every submit
 * checks the duration against the room's alive time through checkTimeLimit first.
 */
package com.lorrenia.ktvlib.fragment

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.common.view.dialog.LoadingDialog
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.date.TimeFormatter
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.setTextColorID
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.contract.GiftChallengeContract
import com.lorrenia.ktvlib.helper.ChallengeTimeUtils
import com.lorrenia.ktvlib.manager.RoomManager
import com.lorrenia.ktvlib.presenter.GiftChallengePresenter
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.ktv.bean.GiftChallengeConfigBean

class KtvGiftChallengeFragment : MvpPageFragment<GiftChallengeContract.GiftChallengePresenter, GiftChallengeContract.GiftChallengeView>(), View.OnClickListener,GiftChallengeContract.GiftChallengeView{

    private val challengeTimeLay: View by bindView(R.id.challenge_time_lay)
    private val challengeTimeTxv: TextView by bindView(R.id.challenge_time)
    private val challengeScoreLay: View by bindView(R.id.challenge_score_lay)
    private val challengeScoreTxv: TextView by bindView(R.id.challenge_score)
    private val autoLeaveLay: View by bindView(R.id.challenge_auto_leave)
    private val autoRepeatLay: View by bindView(R.id.challenge_auto_repeat)
    private val autoLeaveCbv: CheckBox by bindView(R.id.challenge_auto_leave_toggle)
    private val autoRepeatCbv: CheckBox by bindView(R.id.challenge_auto_repeat_toggle)
    private val ruleContentTxv: TextView by bindView(R.id.challenge_rules)
    private val startBtn: Button by bindView(R.id.challenge_start)
    private val titleTxv: TextView by bindView(R.id.title_tv)
    private val searchIv: ImageView by bindView(R.id.search_iv)
    private val saveTxv: TextView by bindView(R.id.right_tv)
    private val backIv: ImageView by bindView(R.id.back_iv)
    private val contentContainer: ContentContainer by bindView(R.id.content_container)
    /**
     * Upper bound for a score; its digit count (6) is also used as a quick length check before
     * parsing.
     */
    private val maxScore = 100000
    private var roomId = 0L
    /**
     * Lazy, so the bound views are read only on first use, after the layout exists; these are the
     * controls dimmed and disabled together by setManagerEnabled.
     */
    private val managerViews: Array<View> by lazy{
        arrayOf(challengeTimeLay,challengeScoreLay,autoLeaveLay,autoRepeatLay,autoLeaveCbv,autoRepeatCbv,startBtn)
    }
    /**
     * Index into ChallengeTimeUtils' duration list, not a duration; showConfig and the time picker
     * set it, and the submit and check paths convert it with getTime.
     */
    private var timeIndex = 0
    /**
     * Text shown in the score field when no score is set; every reader of the field treats this
     * text like an empty field (score 0).
     */
    private val scoreHint = ResourceUtils.getString(R.string.ktv_gift_challenge_guide_input_score)
    private val loadingDialog by lazy{ LoadingDialog(requireActivity())}
    companion object{
        /**
         * A null id string becomes room id 0; otherwise the string is parsed to a Long and stored
         * under key_room_id for onViewCreated.
         */
        fun newInstance(s:String?) = KtvGiftChallengeFragment().apply {
            val bundle = Bundle()
            bundle.putLong("key_room_id",s?.toLong()?:0L)
            arguments = bundle
        }
    }

    override fun createPresenter(): GiftChallengeContract.GiftChallengePresenter = GiftChallengePresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ktv_gift_challenge_manager,container,false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        roomId = arguments?.getLong("key_room_id")?:0L
        searchIv.visibility = View.INVISIBLE
        titleTxv.setText(R.string.ktv_gift_challenge)
        saveTxv.setText(R.string.profile_edit_save)
        saveTxv.setTextColorID(R.color.st_pink)
        backIv.setOnClickListener(this)
        challengeScoreLay.setOnClickListener(this)
        challengeTimeLay.setOnClickListener(this)
        startBtn.setOnClickListener(this)
        saveTxv.setOnClickListener(this)
        // Tapping the warning state reloads the same room's config.
        contentContainer.setWarningClickListener {  presenter.loadChallenge(roomId) }
        // The manager controls follow presenter.isChallengeRunning(): full alpha and enabled when
        // it is true, half alpha and disabled otherwise.
        setManagerEnabled(presenter.isChallengeRunning())
        presenter.loadChallenge(roomId)
    }

    private fun bindSwitchListeners(){
        // Either switch change recomputes whether the save action is shown; bound only from
        // showConfig, after the switches have been set.
        autoLeaveCbv.setOnCheckedChangeListener { _, _ -> refreshConfirmVisibility() }
        autoRepeatCbv.setOnCheckedChangeListener { _, _ -> refreshConfirmVisibility() }
    }

    private fun  setManagerEnabled(isEnabled: Boolean){
        managerViews.forEach {
            it.alpha = if(isEnabled) 1f else 0.5f
            it.isEnabled = isEnabled
        }
    }

    fun requestClose(){
        handleExitRequest()
    }

    override fun showResult() {
        contentContainer.showContent()
    }

    override fun dismiss() {
        contentContainer.showWarning()
    }

    override fun showEmpty() {
        closeActivity()
    }

    override fun onClick(view: View?) {
        when(view?.id ?:-1){
            R.id.back_iv ->{
                handleExitRequest()
            }
            R.id.challenge_score_lay ->{
                showScoreInput()
            }
            R.id.challenge_time_lay ->{
                showTimePicker()
            }
            R.id.challenge_start ->{
                // The button tag, set in showConfig, means "next press opens"; with no tag the
                // press is treated as an open request.
                onChallengeToggled((view?.tag ?:true) as Boolean)
            }
            R.id.right_tv ->{
                handleExitRequest()
            }
        }
    }

    /**
     * 切换挑战开启和关闭
     * @param isToOpen true 要开启挑战，false：要关闭挑战
     */
    private fun onChallengeToggled(isToOpen: Boolean){
        if(isToOpen){
            // Status 0 is sent when opening; closing sends 1 after confirmation, and the exit path
            // sends 2.
            submitConfig(0)
        }else{
            showConfirmDialog("",ResourceUtils.getString(R.string.ktv_gift_challenge_confirm_close),ResourceUtils.getString(R.string.txt_confirm),ResourceUtils.getString(R.string.cancle),{
                submitConfig(1)
            },{})
        }
    }

    private fun submitConfig(status: Int){
        // When isChallengeRunning() is false, a toast is shown and the page closes without
        // submitting.
        if(!presenter.isChallengeRunning()){
            showToastResId(R.string.ktv_gift_challenge_not_permission)
            closeActivity()
            return
        }

        val scoreStr = challengeScoreTxv.text.toString()
        if(!validateScore(scoreStr)){
            return
        }

        if(!checkTimeLimit()){
            return
        }

        val isAutoLeave = autoLeaveCbv.isChecked
        val isAutoRepeat = autoRepeatCbv.isChecked
        // Score is parsed only after validateScore passed, so it is a number of 1 to 6 digits.
        presenter.startChallenge(roomId,
                ChallengeTimeUtils.getTime(timeIndex),
                scoreStr.toInt(),
                isAutoLeave,
                isAutoRepeat,
                status)
    }

    private fun handleExitRequest() {
        // Only when isChallengeRunning() is true and isGiftEnabled() is false can edits be offered
        // for saving; in every other case the page closes at once.
        if (presenter.isChallengeRunning() && !presenter.isGiftEnabled()) {
            // Empty or hint text counts as score 0; a score with more than 6 digits shows a toast
            // and leaves the page open.
            val scoreNumber = if (TextUtils.isEmpty(challengeScoreTxv.text) || challengeScoreTxv.text == scoreHint) 0 else {
                if (challengeScoreTxv.text.length > maxScore.toString().length) {
                    showToastResId(R.string.ktv_gift_challenge_score_limit_tip)
                    return
                } else {
                    challengeScoreTxv.text.toString().toInt()
                }
            }
            val time = ChallengeTimeUtils.getTime(timeIndex)
            val isAutoLeave = autoLeaveCbv.isChecked
            val isAutoRepeat = autoRepeatCbv.isChecked
            // checkChallenge with the current edits decides whether a save prompt is shown; when
            // it returns false the page closes without one.
            if (!this.presenter.checkChallenge(scoreNumber, time, isAutoLeave, isAutoRepeat)) {
                closeActivity()
                return
            }

            showConfirmDialog("", ResourceUtils.getString(R.string.ktv_gift_challenge_confirm_change_config_tip), ResourceUtils.getString(R.string.txt_confirm), ResourceUtils.getString(R.string.cancle), {
                // A score of 0 keeps the dialog path open with a toast instead of saving; the page
                // stays open.
                if (scoreNumber == 0) {
                    showToastResId(R.string.ktv_gift_challenge_input_score)
                    return@showConfirmDialog
                }
                // When the time check fails, its own dialog explains the limit and the page stays
                // open; otherwise status 2 is sent and the page closes.
                if (this.checkTimeLimit()) {
                    this.presenter.startChallenge(roomId, time, scoreNumber, isAutoLeave, isAutoRepeat, 2)
                    closeActivity()
                }
            }, {
                // Declining the prompt drops the edits and closes the page.
                closeActivity()
            })
            return
        } else {
            closeActivity()
        }
    }



    private fun refreshConfirmVisibility(){
        val scoreStr = challengeScoreTxv.text.toString()
        // The same hint-as-zero rule as the exit path, so both call checkChallenge with the same
        // value for an unset score.
        val score = if(TextUtils.isEmpty(scoreStr) || scoreStr == scoreHint) 0 else scoreStr.toInt()
        val time = ChallengeTimeUtils.getTime(timeIndex)
        val isAutoLeave = autoLeaveCbv.isChecked
        val isAutoRepeat = autoRepeatCbv.isChecked
        // The save action is visible only when checkChallenge accepts the current values and
        // isChallengeRunning() is true.
        saveTxv.visibility = if(presenter.checkChallenge(score,time,isAutoLeave, isAutoRepeat) && presenter.isChallengeRunning()){
            View.VISIBLE
        }else{
            View.INVISIBLE
        }
    }

    private fun closeActivity() = run {
        activity?.finish()
    }

    private fun showConfirmDialog(title: String,
                                    message: String,
                                    positiveName: String,
                                    negativeName: String,
                                    positiveClick: () -> Unit,
                                    negativeClick: () -> Unit) {
        // Each button runs its callback before dismissing the dialog; a null builder from
        // DialogUtils means nothing is shown.
        val builder = DialogUtils.createDialog(context, title, message, positiveName, DialogInterface.OnClickListener { dialog, _ ->
            positiveClick.invoke()
            dialog.dismiss()
        }, negativeName, DialogInterface.OnClickListener { dialog, _ ->
            negativeClick.invoke()
            dialog.dismiss()
        })
        builder?.show()
    }

    private fun showTimePicker(){
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_ktv_challenge_select_time,null)
        val dialog = DialogUtils.createDialog(activity, dialogView, true)?.also {dialog->
            val timeNvp = dialogView.findViewById<NumberPicker>(R.id.challenge_select_time)
            val confirmView = dialogView.findViewById<View>(R.id.confirm)
            val cancelView = dialogView.findViewById<View>(R.id.cancel)
            // The picker's range is 0 to list size minus one, so its value is a timeIndex that
            // lines up with displayedValues.
            timeNvp.displayedValues = ChallengeTimeUtils.getTimeTexts()
            timeNvp.minValue = 0
            timeNvp.maxValue = ChallengeTimeUtils.getTimeTexts().size -1
            timeNvp.value = timeIndex
            // Blocking descendant focus keeps the picker from opening its text field for typed
            // input, so only listed values can be picked.
            timeNvp.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            cancelView.setOnClickListener{
                dialog.dismiss()
            }
            confirmView.setOnClickListener {
                // The candidate index is checked before it is committed; on failure timeIndex and
                // the label keep their old values and the picker stays open.
                if(!checkTimeLimit(timeNvp.value)){
                    return@setOnClickListener
                }
                timeIndex = timeNvp.value
                challengeTimeTxv.setText(ChallengeTimeUtils.getTimeText(timeIndex))
                dialog.dismiss()
                refreshConfirmVisibility()
            }

            // Styles the picker as a full-width sheet at the bottom of the screen with no padding
            // and a white background.
            dialog.window?.apply {
                setGravity(Gravity.BOTTOM)
                setWindowAnimations(R.style.party_room_bottom_dialog)
                decorView.setPadding(0,0,0,0)
                attributes = attributes.apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                }
                decorView.setBackgroundColor(Color.WHITE)
            }
        }
        dialog?.show()
    }

    private fun showScoreInput() {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_ktv_challenge_score_input, null)
        val dialog = DialogUtils.createDialog(activity, dialogView, true)?.also { dialog ->
            val scoreEt = dialogView.findViewById<EditText>(R.id.dialog_challenge_score_input)
            val confirmTv = dialogView.findViewById<View>(R.id.confirm)
            confirmTv.setOnClickListener {
                // The typed text is validated and the current duration rechecked; only then is it
                // copied into challengeScoreTxv, which the other paths read as the score.
                val scoreStr = scoreEt.editableText.toString()
                if (!validateScore(scoreStr)) {
                    return@setOnClickListener
                }
                if (!checkTimeLimit()) {
                    return@setOnClickListener
                }
                challengeScoreTxv.text = scoreStr
                dialog.dismiss()
                refreshConfirmVisibility()
            }
            // Asks for the soft keyboard to be shown when the score dialog opens.
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
        dialog?.show()
    }

    /**
     * 检查挑战时间是否小于当前房间存活时间
     */
    private fun checkTimeLimit(timeIndex: Int = this.timeIndex): Boolean {
        // getTime's value is treated as seconds here and compared with the room's alive time in
        // milliseconds.
        val second = ChallengeTimeUtils.getTime(timeIndex)
        val mills = 1000
        val today = RoomManager.getRoomData().aliveTime
        // An alive time below 1 skips the limit. Example: 300 s gives 300000 ms; with an alive
        // time of 240000 ms the check fails.
        if (today < 1 || second * mills <= today) {
            return true
        }


        // Formats the alive time as minutes within the hour and seconds: 240000 ms gives 240 s,
        // shown as "04:00"; 3700000 ms gives 3700 s, shown as "01:40".
        val time = today / mills
        val timeStr = String.format("%02d:%02d",(time / 60) % 60, time % 60)
        DialogUtils.createDialog(context, "", ResourceUtils.getString(R.string.ktv_gift_challenge_time_limit_tip, arrayOf<Any>(timeStr)), ResourceUtils.getString(R.string.party_confirm), DialogInterface.OnClickListener { dialog, _ -> dialog?.dismiss() })?.show()
        return false
    }

    /**
     * Runs the checks in order, and each failure shows a toast and returns false. First, empty or
     * hint text is rejected. Next, text longer than 6 digits is rejected, so "1000000" never gets
     * parsed. Then a parsed 0 is rejected unless toToast is false. Last, a value above maxScore is
     * rejected, so "100001" passes the length check but fails here.
     */
    private fun validateScore(scoreStr: String, toToast: Boolean = true): Boolean {
        if (TextUtils.isEmpty(scoreStr) || scoreStr == scoreHint) {
            showToastResId(R.string.ktv_gift_challenge_input_score)
            return false
        }
        if(scoreStr.length > maxScore.toString().length){
            showToastResId(R.string.ktv_gift_challenge_score_limit_tip)
            return false
        }
        val score = if (TextUtils.isEmpty(scoreStr)) 0 else scoreStr.toInt()
        if (score == 0 && toToast) {
            showToastResId(R.string.ktv_gift_challenge_input_score)
            return false
        } else if (score > maxScore) {
            showToastResId(R.string.ktv_gift_challenge_score_limit_tip)
            return false
        }
        return true
    }

    override fun showLoading() {
        // Not cancelable, so the user cannot dismiss the loading dialog while a request is in
        // progress.
        loadingDialog.setCancelable(false)
        loadingDialog.show()
    }
    override fun hideLoading() {
        if(loadingDialog.isShowing){
            // dismiss detaches the window; the single lazily created dialog is shown again by the
            // next showLoading.
            loadingDialog.dismiss()
        }
    }

    override fun showConfig(data: GiftChallengeConfigBean) {
        data.config?.also {
            // A stored score of 0 shows the hint text instead, which the readers of the field turn
            // back into 0.
            challengeScoreTxv.setText(if(it.challengeScore == 0) scoreHint else it.challengeScore.toString())
            timeIndex = ChallengeTimeUtils.getTimeIndex(it.challengeTime)
            // An unknown duration falls back to index 2, and the config's challengeTime is updated
            // to match, so the label and timeIndex agree.
            if(timeIndex >= ChallengeTimeUtils.times.size || timeIndex < 0){
                timeIndex = 2
                it.challengeTime = ChallengeTimeUtils.getTime(timeIndex)
            }
            challengeTimeTxv.setText(TimeFormatter.formatDuration(it.challengeTime))
            if(presenter.isChallengeRunning()){
                // When isChallengeRunning() is true, the button offers the opposite action and its
                // tag records whether that action opens. Otherwise it only shows the open or
                // closed state and its tag is left unset.
                startBtn.setText(if(it.isOpenChallenge) ResourceUtils.getString(R.string.ktv_gift_challenge_close_challenge)
                        else ResourceUtils.getString(R.string.ktv_gift_challenge_open_challenge))
                startBtn.tag = !it.isOpenChallenge
            }else{
                startBtn.setText(if(it.isOpenChallenge) ResourceUtils.getString(R.string.ktv_gift_challenge_open)
                else ResourceUtils.getString(R.string.ktv_gift_challenge_closed))
            }

            autoLeaveCbv.isChecked = it.isOpenAutoLeave
            autoRepeatCbv.isChecked = it.isOpenRepeat
        }

        data.rules?.also {
            val builder = StringBuilder()
            // Each rule line is followed by a newline, so the text ends with a trailing newline.
            it.forEach { builder.append(it).append("\n") }
            ruleContentTxv.text = builder.toString()
        }
        // Binding after the switches are set keeps those programmatic changes from triggering
        // refreshConfirmVisibility. Each call replaces the previous listeners.
        bindSwitchListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
