/*
 * Runs the screen where a singer picks a chorus partner, sings solo or gives up, within a
 * countdown. In onCreate it builds a ChorusPresenter from the hosting activity's room state and
 * starts a one-second countdown; reload asks the presenter for rows, which come back through
 * showItems. Tapping a partner stores singerUid and singerName and flips the content to a confirm
 * page. Every exit path (confirm, give up, solo, local countdown end, room timeout message)
 * funnels into deliverResult, which hands at most one result to the parent PartyFragment.
 */
package com.lorrenia.ktvlib.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewAnimator
import com.lorrenia.framework.fragment.BasePresenter
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.ktvlib.KtvBaseActivity
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.binder.ChorusSingerBinder
import com.lorrenia.ktvlib.binder.SoloSingerBinder
import com.lorrenia.ktvlib.contract.ListContract
import com.lorrenia.ktvlib.data.KtvRoomState
import com.lorrenia.ktvlib.parcel.PartyParcelHolder
import com.lorrenia.ktvlib.presenter.ChorusPresenter
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.general.view.recyclerview.OnItemClickListener
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView
import com.lorrenia.quasato.ktv.bean.ChorusSingerBean
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.lorrenia.quasato.online.smgateway.bean.command.RoomMessageCommand
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.model.UserModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

class ChorusConfirmFragment : PartyFragment2(), View.OnClickListener, ListContract.ListView, OnItemClickListener {

    companion object

    private val rootLayout by bindView<ViewGroup>(R.id.chorus_confirm_root_layout)
    private val txtCancel by bindView<View>(R.id.txt_cancel)
    private val txtCountdown by bindView<TextView>(R.id.txt_countdown)
    private val lytContent by bindView<ViewAnimator>(R.id.lyt_content)
    private val rccChorus by bindView<TypeRecyclerView>(R.id.rcc_chorus)
    private val imgSinger0 by bindView<ImageView>(R.id.img_chorus_singer_0)
    private val imgSinger1 by bindView<ImageView>(R.id.img_chorus_singer_1)
    private val txtPrompt by bindView<TextView>(R.id.txt_prompt)
    private val btnBackward by bindView<Button>(R.id.btn_backward)
    private val btnConfirm by bindView<Button>(R.id.btn_confirm)

    /**
     * Stays -1 until a partner is tapped, so confirming with no choice sends -1, the same value
     * give-up and timeout send.
     */
    private var singerUid: Long = -1
    private var singerName: String = ""

    private val adapter = MultiTypeAdapter()
    private var dataList: List<Any> = ArrayList()

    private var presenter: ListContract.ListPresenter? = null

    private var countdownDisposable2: Disposable? = null

    /**
     * Seconds already used of the 30-second window; it is read once in onCreate, so it must be set
     * before the fragment is created.
     */
    var confirmSeconds: Int = 0

    private var roomProvider: KtvRoomState? = null
    /**
     * Guard that makes deliverResult act only on its first call, whichever path reaches it.
     */
    private var resultSent = false

    // 超时弹窗
    private var timeoutDialog: Dialog? = null
    // 单独唱歌确认弹窗
    private var soloDialog: Dialog? = null

    override fun getBasePresenter(): BasePresenter? {
        return presenter
    }

    override fun setPresenter(_presenter: ListContract.ListPresenter?) {
        presenter = _presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        roomProvider = (activity as KtvBaseActivity<*, *>).settings
        presenter = ChorusPresenter(this, roomProvider)
        adapter.register(ChorusSingerBean::class.java, ChorusSingerBinder(context as Context, this))
        adapter.register(PartyParcelHolder::class.java, SoloSingerBinder(context as Context, this))
        // intervalRange emits 0 through 30 - confirmSeconds, one value per second starting at
        // once. With confirmSeconds = 10 it emits 21 values, leftSeconds runs from 20 down to 0,
        // and completion then calls showChorusTimeout.
        countdownDisposable2 = Observable.intervalRange(0, 31 - confirmSeconds.toLong(), 0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val leftSeconds = 30 - confirmSeconds - it
                    txtCountdown.text = ResourceUtils.getString(R.string.time_format_short,
                            leftSeconds / 60L,
                            leftSeconds % 60L)
                }, ThrowableIgnorer, { showChorusTimeout() })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_party_chorus_confirm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        txtCancel.setOnClickListener(this)
        rccChorus.adapter = adapter
        rccChorus.setPullRefreshEnabled(false)
        rccChorus.setLoadingMoreEnabled(false)
        rccChorus.hideEmpty()
        val userModel = UserManager.getUserModel() as UserModel
        context?.let {
            ImageLoader2.with(it)
                    .load(userModel.avatar)
                    .placeholder(R.drawable.singer_place_holder)
                    .error(R.drawable.singer_place_holder)
                    .circleCrop()
                    .into(imgSinger0)

        }
        btnBackward.setOnClickListener(this)
        btnConfirm.setOnClickListener(this)
        rootLayout.setOnClickListener(this)
    }

    /**
     * Results arrive asynchronously through showItems.
     */
    fun reload() {
        presenter?.loadItems()
    }

    override fun showItems(data: MutableList<Any>) {
        dataList = data
        adapter.items = dataList
        adapter.notifyDataSetChanged()
    }

    /**
     * An empty result leaves whatever rows the adapter already holds.
     */
    override fun showEmptyList() {
    }

    override fun onItemClick(view: View, item: Any?, vararg payloads: Any?) {
        when (item) {
            is UserInfo -> {
                // Skipped when the fragment is not attached, so no views or resources are touched
                // while detached.
                if (isAdded) {
                    singerUid = item.uid
                    singerName = item.nickName
                    txtPrompt.text = ResourceUtils.getString(R.string.party_room_chorus_confirm, item.nickName)
                    context?.let {
                        ImageLoader2.with(it)
                                .load(item.profile_image)
                                .placeholder(R.drawable.singer_place_holder)
                                .error(R.drawable.singer_place_holder)
                                .circleCrop()
                                .into(imgSinger1)
                    }
                    // Child 1 is the confirm page holding both avatars and the buttons;
                    // btn_backward returns to child 0, the list.
                    lytContent.displayedChild = 1

                    val map = HashMap<String, Any>()
                    // Missing room or singer data is logged as empty strings. The three
                    // choose_user events differ only in media_type: collab here, none for give up,
                    // solo for the solo dialog.
                    map["room_id"] = roomProvider?.room?.id ?: ""
                    map["room_index"] = roomProvider?.room?.index ?: ""
                    map["song_id"] = roomProvider?.singer?.song_id ?: ""
                    map["media_type"] = "collab"
                    EventLogger.getInstance().logEvent(roomProvider?.logExtras?.logRecord?.page, "choose_user", roomProvider?.logExtras?.logRecord?.source, map)
                }
            }
            is PartyParcelHolder -> {
                // A solo row does not deliver at once; the user must confirm in a dialog first.
                showSoloDialog()
            }
        }

    }

    override fun onClick(view: View) {
        // The root layout is registered as a listener but matches no branch, so its taps do
        // nothing here.
        when (view.id) {
            R.id.txt_cancel -> {
                showGiveUpDialog()
            }
            R.id.btn_backward -> {
                lytContent.displayedChild = 0
            }
            R.id.btn_confirm -> {
                deliverResult(singerUid, singerName)
            }
        }
    }

    /** Takes the partner last tapped, as the confirm button does. */
    fun confirm() {
        deliverResult(singerUid, singerName)
    }

    fun showGiveUpDialog() {
        context?.let {
            DialogUtils.showConfirmDialog(it, null, ResourceUtils.getString(R.string.party_room_chorus_give_up_tips),
                    ResourceUtils.getString(R.string.party_confirm),
                    DialogInterface.OnClickListener { dialog, _ ->
                        if (isAdded) {
                            // Uid -1 with an empty name tells the parent no partner was chosen;
                            // the isAdded check keeps a detached fragment from reporting.
                            deliverResult(-1, "")
                            dialog.dismiss()
                        }
                    }, ResourceUtils.getString(R.string.cancle),
                    DialogInterface.OnClickListener { dialog, _ ->
                        if (isAdded) {
                            dialog.dismiss()
                        }
                    }, null)?.show()

            // Logged when the dialog opens, whether or not the user goes on to confirm.
            val map = HashMap<String, Any>()
            map["room_id"] = roomProvider?.room?.id ?: ""
            map["room_index"] = roomProvider?.room?.index ?: ""
            map["song_id"] = roomProvider?.singer?.song_id ?: ""
            map["media_type"] = "none"
            EventLogger.getInstance().logEvent(roomProvider?.logExtras?.logRecord?.page, "choose_user", roomProvider?.logExtras?.logRecord?.source, map)

        }
    }

    private fun showSoloDialog() {
        context?.let {
            // Kept in a field so deliverResult can dismiss it if a timeout or another choice lands
            // while it is open.
            soloDialog = DialogUtils.showConfirmDialog(it, null,
                    ResourceUtils.getString(R.string.party_room_chorus_solo_message),
                    ResourceUtils.getString(R.string.party_confirm),
                    DialogInterface.OnClickListener { dialog, _ ->
                        deliverResult(0, "")
                        dialog.dismiss()
                    }, ResourceUtils.getString(R.string.cancle),
                    DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                    }, null
            )
            // The dialog is built in every case but shown only while the activity is alive.
            if (ActivityHelper.checker.isActivityAlive(it)) {
                soloDialog?.show()
            }
            val map = HashMap<String, Any>()
            map["room_id"] = roomProvider?.room?.id ?: ""
            map["room_index"] = roomProvider?.room?.index ?: ""
            map["song_id"] = roomProvider?.singer?.song_id ?: ""
            map["media_type"] = "solo"
            EventLogger.getInstance().logEvent(roomProvider?.logExtras?.logRecord?.page, "choose_user", roomProvider?.logExtras?.logRecord?.source, map)

        }
    }

    private fun deliverResult(uid: Long, name: String) {
        if (resultSent) {
            return
        }
        resultSent = true
        // Disposing here stops the countdown from completing later and raising a timeout after a
        // choice was made.
        countdownDisposable2?.dispose()
        soloDialog?.dismiss()
        val fragment = parentFragment
        // Any other parent, or none, silently drops the result, though resultSent is already set.
        if (fragment is PartyFragment) {
            fragment.setChorusConfirmResult(uid, name)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dispose is idempotent in RxJava, so calling it again after deliverResult is harmless.
        countdownDisposable2?.dispose()
    }

    override fun onHostMessage(message: Message?) {
        // Host messages with this code carry a RoomMessageCommand in obj; all others are ignored.
        if (message?.what == 900403) {
            handleRoomMessage(message.obj as RoomMessageCommand)
        }
    }

    private fun handleRoomMessage(command: RoomMessageCommand) {
        when (command.notifyType) {
            // Notify type 6 is handled like the local countdown running out.
            6 -> {
                showChorusTimeout()
            }
        }
    }

    private fun showChorusTimeout() {
        // Delivering first means a timeout reports -1 only when no result went out before; later
        // calls change nothing.
        deliverResult(-1, "")
        val dialog = this.timeoutDialog
        // Both the countdown and the room message can reach this method, so a timeout dialog
        // already showing is not stacked.
        if (dialog != null && dialog.isShowing) {
            return
        }
        val activity = this.activity ?: return
        if (!ActivityUtils.isActivityActive(activity)) {
            return
        }
        this.timeoutDialog = DialogUtils.showDialog(
                activity,
                "",
                ResourceUtils.getString(R.string.party_chorus_choose_singer_timeout_tips),
                ResourceUtils.getString(R.string.OK),
                NoOpDialogClickListener, null, null)
        // Not cancelable, so back or outside taps cannot close it and only its button can.
        timeoutDialog?.setCancelable(false)
        timeoutDialog?.show()
    }
}

/**
 * Swallows countdown errors so the subscription has an error handler; after an error no timeout
 * fires from the countdown.
 */
private object ThrowableIgnorer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
}
/**
 * Gives the timeout dialog's OK button no action of its own.
 */
private object NoOpDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {}
}
