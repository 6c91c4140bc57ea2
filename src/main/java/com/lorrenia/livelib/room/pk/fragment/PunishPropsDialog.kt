/*
 * Shows a bottom-sheet panel where a PK participant picks a punishment sticker, and where viewers
 * see both sides' picks. After the views are bound and set up for anchor or viewer mode, the
 * presenter loads the punish data for the current PK id and calls back into showPunishProps. That
 * fills the adapter, reads the stickers already chosen, and decides whether the choose layout or
 * the result layout is visible. A tap in the adapter arrives at onPropsSelected, which sends the
 * choice to the server. On success it updates the shared selectedPropsId, the icon and the layout,
 * then notifies the listener. A secondary "other ways" panel slides in over the props panel and
 * back out.
 */
package com.lorrenia.livelib.room.pk.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.fragment.mvp.MvpFragment
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.live.model.response.BaseResponse
import com.lorrenia.livelib.R
import com.lorrenia.livelib.bean.LivePkAnchorSticker
import com.lorrenia.livelib.bean.LivePkPunishPropsBean
import com.lorrenia.livelib.bean.LivePkPunishPropsChooseRequest
import com.lorrenia.livelib.cache.LiveConfigHolder
import com.lorrenia.livelib.network.LiveApiRepository
import com.lorrenia.livelib.room.LiveWatchLogger
import com.lorrenia.livelib.room.pk.LivePkManager
import com.lorrenia.livelib.room.pk.adapter.LivePkPunishPropsAdapter
import com.lorrenia.livelib.room.pk.component.PunishPropsComponent
import com.lorrenia.livelib.room.pk.contract.PunishPropsContract
import com.lorrenia.livelib.room.pk.presenter.PunishPropsPresenterImpl
import com.lorrenia.livelib.room.view.LivePkPropsView
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.general.props.model.Props
import com.lorrenia.quasato.live.manager.LiveManager

import org.jetbrains.anko.backgroundResource

/**
 * Serves as the adapter's selection callback (adapter.callback = this, answered by
 * onPropsSelected) and as the view the presenter drives with showPunishProps and showMessage.
 */
class PunishPropsDialog : MvpFragment<PunishPropsContract.PunishPropsPresenter, PunishPropsContract.PunishChoiceView>(), PunishPropsComponent.PunishPropsView, PunishPropsContract.PunishChoiceView {

    companion object {
        private const val KEY_SELECT_PROPS_ID = "select_props_id"

        /**
         * A null selectPropsId is stored as 0, the value the rest of the class reads as "nothing
         * chosen yet". The listener is kept only in the field, not in the bundle.
         */
        fun newInstance(selectPropsId: Int?, listener: PropsChosenListener?): PunishPropsDialog {
            val dialog = PunishPropsDialog()
            val bundle = Bundle()
            bundle.putInt(KEY_SELECT_PROPS_ID, selectPropsId ?: 0)
            dialog.arguments = bundle
            dialog.callback = listener
            return dialog
        }
    }

    private lateinit var punishPropsLayout: View
    private lateinit var punishWaysLayout: View


    private lateinit var ivHelp: ImageView
    private lateinit var tvContent: TextView
    private lateinit var tvOtherWays: TextView
    private lateinit var chooseLayout: View
    private lateinit var ivRivalProps: LivePkPropsView

    private var propsRecycler: RecyclerView? = null

    private lateinit var resultLayout: View
    private lateinit var ivResultRivalProps: LivePkPropsView
    private lateinit var ivResultMyProps: ImageView
    /**
     * The current player's chosen sticker id, where 0 means none. It is set from arguments, from
     * the anchor-sticker data and after a successful choose request. updateChooseResultLayout
     * reads it.
     */
    private var selectedPropsId: Int = 0

    private lateinit var ivResultRivalAvatar: AvatarView
    private lateinit var ivResultMyAvatar: AvatarView
    private lateinit var tvResultRivalText: TextView
    private lateinit var tvResultMyText: TextView

    private lateinit var autoShowLayout: View
    private lateinit var cbAutoShow: View


    val adapter: LivePkPunishPropsAdapter by lazy {
        LivePkPunishPropsAdapter()
    }

    private lateinit var ivPunishWaysBack: ImageView
    private lateinit var tvPunishWaysContent: TextView
    /**
     * Stays null until the presenter delivers data. The help and other-ways click handlers check
     * it and show a network-error toast while it is missing or its text is empty.
     */
    private var punishData: LivePkPunishPropsBean? = null
    /**
     * Kept so onDestroy can dismiss the instructions dialog if it is still showing.
     */
    private var instructionsDialog: Dialog? = null

    var callback: PropsChosenListener? = null


    override fun createPresenter(): PunishPropsContract.PunishPropsPresenter {
        return PunishPropsPresenterImpl()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.live_bottom_dialog)
        // Only a positive id from newInstance makes the first layout pass show the result layout
        // instead of the choose layout.
        selectedPropsId = arguments?.getInt(KEY_SELECT_PROPS_ID) ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.live_pk_punish_fragment, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        punishPropsLayout = view.findViewById(R.id.live_pk_punish_props_layout)
        punishWaysLayout = view.findViewById(R.id.live_pk_punish_ways_layout)
        ivHelp = view.findViewById(R.id.live_iv_pk_punish_props_help)
        tvContent = view.findViewById(R.id.live_tv_pk_punish_content)
        tvOtherWays = view.findViewById(R.id.live_tv_pk_punish_other_ways)
        chooseLayout = view.findViewById(R.id.live_pk_punish_props_choose_layout)
        ivRivalProps = view.findViewById(R.id.live_iv_punish_props_rival_choice)
        propsRecycler = view.findViewById(R.id.rv_content_live_dialog_props)
        resultLayout = view.findViewById(R.id.live_pk_punish_props_result_layout)
        ivResultRivalProps = view.findViewById(R.id.live_iv_punish_props_rival_choice_result)
        ivResultMyProps = view.findViewById(R.id.live_iv_punish_props_my_choice_result)
        ivResultRivalAvatar = view.findViewById(R.id.live_iv_punish_props_rival_avatar)
        ivResultMyAvatar = view.findViewById(R.id.live_iv_punish_props_my_avatar)
        tvResultRivalText = view.findViewById(R.id.live_iv_punish_props_rival_choice_text)
        tvResultMyText = view.findViewById(R.id.live_iv_punish_props_my_choice_text)
        autoShowLayout = view.findViewById(R.id.live_pk_punish_props_auto_show_layout)
        cbAutoShow = view.findViewById(R.id.live_cb_complete_auto_show)
        ivPunishWaysBack = view.findViewById(R.id.live_pk_punish_ways_back)
        tvPunishWaysContent = view.findViewById(R.id.live_tv_pk_punish_method_content)

        // Instructions come from the loaded punish data, so a tap before loading finishes, or one
        // with empty instructions, only shows a toast.
        ivHelp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!punishData?.stickerInstructions.isNullOrEmpty()) {
                    showInstructionsDialog()
                } else {
                    showToastResId(R.string.network_error)
                }
            }
        })
        // The back arrow on the other-ways panel returns to the props panel with a slide-out.
        ivPunishWaysBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showPunishPropsPanel()
            }
        })

        // Props are listed in a single horizontal row.
        propsRecycler?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter.callback = this
        propsRecycler?.adapter = adapter

        // Anchors get the interactive controls: the auto-show toggle and the other-ways link. The
        // viewer branch below shows both avatars instead.
        if (LiveManager.isAnchor()) {
            // The auto-show row is removed entirely when the feature is off, so no click handler
            // is attached.
            if (!LiveManager.isPkAutoShowEnabled()) {
                autoShowLayout.visibility = View.GONE
            } else {
                autoShowLayout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The selected state means auto-show is on, while the stored flag records
                        // "closed", so the value is saved inverted.
                        val newValue = !cbAutoShow.isSelected
                        cbAutoShow.isSelected = newValue
                        LiveConfigHolder.setPkAutoShowClosed(!newValue)
                    }

                })
            }
            // Adds the underline flag to the other-ways text so it reads as a link.
            val paint = tvOtherWays.paint
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
            tvOtherWays.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (!punishData?.otherPunishWay.isNullOrEmpty()) {
                        showPunishWaysPanel()
                        // The PK value map is copied into a new HashMap before it goes to the
                        // logger.
                        val logger = HashMap<String, Any?>(LivePkManager.instance.getPkValueMap())
                        LiveWatchLogger.logEvent("live_entertainment", "other_punish", logger)
                    } else {
                        showToastResId(R.string.network_error)
                    }
                }

            })
            // Initial toggle state is the inverse of the stored "closed" flag. It is set even when
            // the row is hidden.
            cbAutoShow.isSelected = !LiveConfigHolder.isPkAutoShowClosed()
        } else {
            // Viewers cannot choose, so the other-ways link is hidden (its space is kept) and both
            // avatars are shown with a generic caption.
            tvContent.text = ResourceUtils.getString(R.string.live_pk_punish_panel_content_viewer)
            tvOtherWays.visibility = View.INVISIBLE
            autoShowLayout.visibility = View.GONE
            ivResultRivalAvatar.visibility = View.VISIBLE
            val rival = LivePkManager.instance.getOpponentUserInfo()
            ivResultRivalAvatar.load(rival?.profile_image)
            ivResultMyAvatar.visibility = View.VISIBLE
            ivResultMyAvatar.load(LiveManager.getUserProfile()?.user?.avatar)
            tvResultRivalText.text = ResourceUtils.getString(R.string.live_pk_punish_props_choice)
            tvResultMyText.text = ResourceUtils.getString(R.string.live_pk_punish_props_choice)
        }

        // Default icon for this side's pick, replaced by loadMyPropsIcon once a sticker is known.
        ImageLoader2.with(context!!).load(R.drawable.live_icon_props_normal).transform(CircleCrop()).into(ivResultMyProps)

        // The first layout decision uses only the argument id. showPunishProps runs it again once
        // the server data may have changed selectedPropsId.
        updateChooseResultLayout()
        presenter.loadPunishProps(LivePkManager.instance.getPkId())
    }


    /**
     * Releases both rival sticker views and drops the listener so no choice is reported after
     * destruction.
     */
    override fun onDestroy() {
        instructionsDialog?.takeIf { it.isShowing }?.dismiss()
        ivRivalProps.release()
        ivResultRivalProps.release()
        callback = null
        super.onDestroy()
    }

    /**
     * Does nothing without loaded data or when the hosting activity is already destroyed.
     */
    private fun showInstructionsDialog() {
        punishData?.let { punishData ->
            if (ActivityHelper.isActivityDestroyed(activity)) {
                return
            }

            instructionsDialog = DialogUtils.createDialog(activity,
                    ResourceUtils.getString(R.string.live_pk_punish_props_instructions),
                    punishData.stickerInstructions,
                    ResourceUtils.getString(R.string.OK),
                    DialogInterface.OnClickListener { dialogInterface, i ->
                        dialogInterface?.dismiss()
                    })?.apply {
                show()
            }
        }
    }

    /**
     * The choose layout appears only for an anchor with no selection (id 0) while the PK is not
     * paused. For example, an anchor with selectedPropsId 5, or any viewer, sees the result
     * layout.
     */
    private fun updateChooseResultLayout() {
        if (LiveManager.isAnchor() && selectedPropsId == 0 && !LivePkManager.instance.isPkPaused()) {
            chooseLayout.visibility = View.VISIBLE
            resultLayout.visibility = View.GONE
        } else {
            chooseLayout.visibility = View.GONE
            resultLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Hides the other-ways panel and runs the slide-out animation on it.
     */
    private fun showPunishPropsPanel() {
        punishPropsLayout.visibility = View.VISIBLE
        punishWaysLayout.visibility = View.GONE
        slideOut(punishWaysLayout)
    }

    /**
     * Shows the other-ways panel and runs the slide-in animation on it.
     */
    private fun showPunishWaysPanel() {
        punishPropsLayout.visibility = View.GONE
        punishWaysLayout.visibility = View.VISIBLE
        slideIn(punishWaysLayout)
    }

    /**
     * Each Props becomes a LivePkInfo with its id converted to Int. An entry with id 0 and no icon
     * is always appended, so a null list still yields one item. For example, props 12 and 30 give
     * [12, 30, 0].
     */
    override fun showPropsList(list: List<Props>?) {
        val pkInfoList = mutableListOf<Any>()
        list?.forEach {
            pkInfoList.add(PunishPropsComponent.LivePkInfo(it.propsId.toInt(), it.iconUrl))
        }

        //加一个内置虚拟道具
        pkInfoList.add(PunishPropsComponent.LivePkInfo(0, null))
        adapter.commitData(pkInfoList)
    }

    /**
     * The data is stored before anything else so the click handlers can use it. bindAnchorStickers
     * can change selectedPropsId, which is why the layout is recomputed last.
     */
    override fun showPunishProps(data: LivePkPunishPropsBean) {
        punishData = data
        showPropsList(data.props)
        bindAnchorStickers(data.anchorSticker)

        tvPunishWaysContent.text = data.otherPunishWay
        updateChooseResultLayout()
    }

    /**
     * Each sticker is matched by uid. The broadcaster's entry becomes this side's selection and
     * icon, and the opponent's entry fills both rival views. Entries matching neither uid are
     * ignored. If no entry matches the broadcaster, selectedPropsId keeps its previous value.
     */
    fun bindAnchorStickers(list: List<LivePkAnchorSticker>?) {
        list?.forEach {
            if (it.uid == LiveManager.getBroadcasterId()?.toLong()) {
                selectedPropsId = it.propsId.toInt()
                loadMyPropsIcon(it.iconUrl)
            } else if (it.uid == LivePkManager.instance.getOpponentUserId()) {
                // Sticker effects are played only when the current user is the anchor.
                val showEffect = LiveManager.isAnchor()
                ivRivalProps.setSticker(it, showEffect)
                ivRivalProps.backgroundResource = R.drawable.live_pk_punish_props_rival_bg
                ivResultRivalProps.setSticker(it, showEffect)
                ivResultRivalProps.backgroundResource = R.drawable.live_pk_punish_props_rival_bg
            }
        }
    }

    /**
     * Without a context the image load is skipped, but the "my pick" background is still applied.
     */
    private fun loadMyPropsIcon(url: String?) {
        context?.run {
            ImageLoader2.with(this).load(url).transform(CircleCrop()).into(ivResultMyProps)
        }
        ivResultMyProps.backgroundResource = R.drawable.live_pk_punish_props_my_bg
    }

    override fun showMessage(message: String?) {
        showToast(message)
    }

    /**
     * Builds the fragment's window as a BottomSheetDialog that closes on an outside touch.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = context!!
        val dialog = BottomSheetDialog(context, theme)
        // Full-screen flag is added only on screens without a notch.
        if (!ScreenUtils2.isNotchScreen(context)) {
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        dialog.setCanceledOnTouchOutside(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        }
        // The window attributes are read, given the dialog's enter and exit animation style, and
        // written back so the window picks up the change.
        val attributes = dialog.window?.attributes
        attributes?.windowAnimations = R.style.live_room_bottom_dialog
        attributes?.let {
            dialog.window?.attributes = it
        }
        return dialog
    }


    /**
     * The view is set to GONE first, then translated from x 0 to one parent width to the right,
     * linearly, over 200 ms.
     */
    private fun slideOut(view: View) {
        view.visibility = View.GONE
        val animation = TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT,
                0f, Animation.RELATIVE_TO_PARENT, 0f)
        animation.interpolator = LinearInterpolator()
        animation.startOffset = 0
        animation.duration = 200

        view.startAnimation(animation)
    }

    /**
     * The view is made visible, then translated from one parent width to the right back to its
     * place, linearly, over 200 ms.
     */
    private fun slideIn(view: View) {
        view.visibility = View.VISIBLE
        val animation = TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
                0f, Animation.RELATIVE_TO_PARENT, 0f)

        animation.interpolator = LinearInterpolator()
        animation.startOffset = 0
        animation.duration = 200

        view.startAnimation(animation)
    }


    override fun onPropsSelected(propsId: Int, iconUrl: String?) {
        // Id 0 is the built-in entry appended in showPropsList; it closes the dialog and sends no
        // request.
        if (propsId == 0) {
            dismissSafely()
            return
        }
        // A response with dm_error 0 counts as success. A non-zero code goes to showError, which
        // toasts the server message, and a null response toasts a network error.
        val subscriber = object : ApiSubscriber<BaseResponse>() {
            override fun onData(response: BaseResponse?) {
                if (response != null) {
                    if (response.dm_error == 0) {
                        // Local state changes only after the server accepts the choice. The
                        // listener is notified last, once the UI already shows the new pick.
                        selectedPropsId = propsId
                        loadMyPropsIcon(iconUrl)
                        updateChooseResultLayout()
                        showToastResId(R.string.live_pk_punish_props_choose_successfully)
                        callback?.onPropsChosen(propsId)
                    } else {
                        showError(response.dm_error, response.error_msg)
                    }
                } else {
                    showToastResId(R.string.network_error)
                }
            }

            override fun showError(code: Int, message: String?) {
                showToast(message)
            }

            // Nothing extra is done when the request finishes.
            override fun onFinish() {
            }

            // A network failure shows the timeout toast.
            override fun onNetworkError() {
                showToastResId(R.string.net_work_timeout)
            }
        }
        // The request carries the PK id and both inviting and invited room and user ids held by
        // the PK manager, together with the chosen props id.
        val userInfo = LivePkManager.instance
        LiveApiRepository.api.choosePkSticker(LivePkPunishPropsChooseRequest(userInfo.getPkId(), propsId,
                userInfo.getInviteRoomId(), userInfo.getBeinviteRoomId(), userInfo.getInviteUserId(), userInfo.getBeinviteUserId()))
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber)
        // The subscription is handed to the fragment's disposables through addDisposable.
        addDisposable(subscriber.disposable)

        // The event is logged as soon as the request is sent, whatever its outcome.
        val logger = HashMap<String, Any?>(LivePkManager.instance.getPkValueMap())
        logger.put("punishsticker_id", propsId)
        LiveWatchLogger.logEvent("live_entertainment", "punish_sticker", logger)
    }

    /**
     * Receives the props id only after the server has accepted the choice.
     */
    interface PropsChosenListener {
        fun onPropsChosen(propsId: Int)
    }
}
