/*
 * Shows a dialog that takes completed chest numbers from a queue one at a time, gives each a
 * countdown, and moves on by itself when the countdown ends. Chest numbers arrive through the
 * fragment arguments in onCreate and through addChestCompletes. showNextChest polls one chest,
 * sets the title and button texts, picks an animation or a fallback icon, and restarts the
 * countdown. Tapping open calls presenter.claimReward, which answers through showReward or
 * showError; both cross-fade to the result layout, whose close and done buttons either advance to
 * the next chest or dismiss. taskBean must be set before the view is created, as newInstance does,
 * or initChest shows nothing.
 */
package com.lorrenia.livelib.room.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.c_2
import com.lorrenia.common.view.decoration.SpaceItemDecoration
import com.lorrenia.framework.fragment.mvp.MvpFragment
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.livelib.R
import com.lorrenia.livelib.bean.LiveAnchorTaskBean
import com.lorrenia.livelib.bean.LiveAnchorTaskRewardBean
import com.lorrenia.livelib.room.adapter.RewardDelegate
import com.lorrenia.livelib.room.contract.RewardContract
import com.lorrenia.livelib.room.helper.AnchorTaskHelper
import com.lorrenia.livelib.room.userpanel.AnchorTaskPresenter
import com.lorrenia.quasato.online.view.VideoAnimationView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.Observable
import java.util.ArrayList
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit

class AnchorTaskDialog : MvpFragment<RewardContract.Presenter,
        RewardContract.View>(), RewardContract.View {

    /**
     * Pending chest numbers in first-in, first-out order: showNextChest polls the head, and
     * addChestCompletes appends to the tail. Whether the queue is empty decides whether each
     * closing path advances or dismisses.
     */
    private val chestCompletesQueue: ConcurrentLinkedQueue<Int> by lazy { ConcurrentLinkedQueue<Int>() }

    /**
     * Set only by newInstance and never written to the arguments bundle, so only an instance built
     * there carries it.
     */
    private var taskBean: LiveAnchorTaskBean? = null

    /**
     * Countdown length in seconds for every chest, copied from taskBean in initChest and shown in
     * the open button text.
     */
    private var chestLimitTime: Int = 0
    /**
     * The chest most recently polled; it is sent to claimReward and matched against the
     * chestAnimations ranges.
     */
    private var currentChest: Int = 0

    private lateinit var readyLayout: View
    private lateinit var tvTitle: TextView
    private lateinit var movieAnimView: VideoAnimationView
    private lateinit var ivDefaultIcon: ImageView
    private lateinit var rlytOpen: RelativeLayout
    private lateinit var ivOpenLoading: ImageView
    private lateinit var tvOpen: TextView

    private lateinit var resultLayout: View
    private lateinit var ivClose: ImageView
    private lateinit var rclyTaskRewards: RecyclerView
    private lateinit var tvRewardDone: TextView
    private lateinit var tvRewardTitle: TextView
    private lateinit var tvRewardDescription: TextView

    private lateinit var rewardAdapter: c_2

    private var busy = false

    private var countdownDisposable: Disposable? = null
    /**
     * URL of the animation now playing, kept so the next chest with the same animation does not
     * reload it; cleared whenever the fallback icon is shown.
     */
    private var loadedUrl: String? = null

    var dismissListener: DismissListener? = null

    override fun createPresenter(): RewardContract.Presenter {
        return AnchorTaskPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.style_dialog_mask)
        // Chests from the arguments go ahead of any added earlier through addChestCompletes. For
        // example, arguments [3, 5] with a queue holding [7] give [3, 5, 7].
        arguments?.getIntegerArrayList(CHEST_COMPLETES)?.let { list ->
            if (chestCompletesQueue.isNotEmpty()) {
                val old = ArrayList(chestCompletesQueue)
                chestCompletesQueue.clear()
                chestCompletesQueue.addAll(list)
                chestCompletesQueue.addAll(old)
            } else {
                chestCompletesQueue.addAll(list)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.live_dialog_anchor_task_box, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews(view)
        // initChest needs the views bound on the line above, since showNextChest writes to them at
        // once.
        initChest()
    }

    override fun onDestroyView() {
        // Disposing here stops a later countdown tick or completion from touching views that are
        // being torn down.
        countdownDisposable?.dispose()
        super.onDestroyView()
    }

    private fun bindViews(view: View) {
        readyLayout = view.findViewById(R.id.llyt_anchor_task_box_ready)
        tvTitle = view.findViewById(R.id.tv_task_box_title)
        movieAnimView = view.findViewById(R.id.mav_task_box_anim)
        ivDefaultIcon = view.findViewById(R.id.iv_task_box_default_icon)
        rlytOpen = view.findViewById(R.id.rlyt_task_box_open)
        ivOpenLoading = view.findViewById(R.id.iv_task_box_open_loading)
        tvOpen = view.findViewById(R.id.tv_task_box_open)

        rlytOpen.setOnClickListener {
            // Blocks a second claim while one is pending or the result is already showing; busy is
            // reset only in showNextChest.
            if (!busy && resultLayout.visibility != View.VISIBLE) {
                busy = true
                showLoading()
                countdownDisposable?.dispose()
                presenter.claimReward(currentChest)
            }
        }

        resultLayout = view.findViewById(R.id.rlyt_anchor_task_box_result)
        ivClose = view.findViewById(R.id.iv_close)
        rclyTaskRewards = view.findViewById(R.id.rclv_rewards)
        tvRewardDone = view.findViewById(R.id.tv_done)
        tvRewardTitle = view.findViewById(R.id.live_tv_anchor_task_title)
        tvRewardDescription = view.findViewById(R.id.live_tv_anchor_task_description)

        rewardAdapter = c_2().apply {
            a(RewardDelegate())
        }
        val divider: Drawable = ResourceUtils.getDrawable(R.drawable.live_anchor_task_divider)
        val deco = SpaceItemDecoration(1, divider)
        deco.drawLast = false
        rclyTaskRewards.addItemDecoration(deco)
        rclyTaskRewards.layoutManager = LinearLayoutManager(context)
        rclyTaskRewards.adapter = rewardAdapter

        ivClose.setOnClickListener {
            // The done button below works the same way: it shows the next queued chest, or
            // dismisses when no chest remains.
            if (chestCompletesQueue.isEmpty()) {
                dismissSafely()
            } else {
                showNextChest()
            }
        }
        tvRewardDone.setOnClickListener {
            if (chestCompletesQueue.isEmpty()) {
                dismissSafely()
            } else {
                showNextChest()
            }
        }
    }

    private fun initChest() {
        taskBean?.let {
            chestLimitTime = it.chestLimitTime
            showNextChest(true)
        }
    }

    /**
     * With isFirst true the layouts are switched without animation. Otherwise the ready layout
     * fades in, either from itself when it is already showing (the countdown ran out before a
     * claim) or from the result layout. On an empty queue it returns early and busy stays
     * unchanged.
     */
    private fun showNextChest(isFirst: Boolean? = false) {

        if (chestCompletesQueue.isEmpty()) {
            return
        }

        currentChest = chestCompletesQueue.poll()
        // Clearing busy here is the only thing that turns the open button back on for the new
        // chest.
        busy = false

        tvTitle.text = ResourceUtils.getString(R.string.live_task_box_title, currentChest)
        // Starts at the full limit; startCountdown rewrites this text every second.
        tvOpen.text = ResourceUtils.getString(R.string.live_task_box_open_btn, chestLimitTime)
        if (isFirst == false) {
            if (readyLayout.visibility == View.VISIBLE) {
                crossFade(readyLayout, readyLayout)
            } else {
                crossFade(readyLayout, resultLayout)
            }
        } else {
            readyLayout.visibility = View.VISIBLE
            resultLayout.visibility = View.INVISIBLE
        }
        loadAnimation()
        startCountdown()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.apply {
            window?.apply {
                this.setWindowAnimations(R.style.live_room_bottom_dialog)
                this.setBackgroundDrawableResource(android.R.color.transparent)
            }
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            // Swallow the back key so the dialog can only be closed from its own buttons.
            setOnKeyListener { _, keyCode, _ ->
                keyCode == KeyEvent.KEYCODE_BACK
            }
        }
        return dialog
    }

    override fun showReward(data: LiveAnchorTaskRewardBean) {
        hideLoading()

        // crossFade takes the view to show first and the view to hide second.
        crossFade(resultLayout, readyLayout)
        rclyTaskRewards.visibility = View.VISIBLE

        tvRewardTitle.text = data.title
        tvRewardDescription.text = data.description

        // Each reward becomes a LiveRoomSeatInfo with its icon and count. A null rewardList gives
        // an empty list, so the previous chest's rewards are replaced even then.
        ArrayList<Any>().let { list ->
            data.rewardList?.forEach { reward ->
                list.add(RewardDelegate.LiveRoomSeatInfo(reward.icon, reward.num))
            }
            rewardAdapter.b(list)
        }
    }

    override fun showError(message: String, bean: LiveAnchorTaskRewardBean?) {
        hideLoading()

        crossFade(resultLayout, readyLayout)
        // The reward list is hidden on error. When a bean comes back, it supplies the title and
        // description; otherwise the title is cleared and the message is shown as the description.
        rclyTaskRewards.visibility = View.GONE

        bean?.let {
            tvRewardTitle.text = it.title
            tvRewardDescription.text = it.description
        } ?: run {
            tvRewardTitle.text = ""
            tvRewardDescription.text = message
        }
    }

    private fun showLoading() {
        ivOpenLoading.visibility = View.VISIBLE
        tvOpen.visibility = View.GONE
    }

    private fun hideLoading() {
        ivOpenLoading.visibility = View.GONE
        tvOpen.visibility = View.VISIBLE
    }

    private fun loadAnimation() {
        var aniUrl: String? = null
        var iconUrl: String? = null
        // When ranges overlap, the last match wins: with ranges 1–5 and 5–10 and currentChest 5,
        // the 5–10 entry is used. With no match, both URLs stay null.
        taskBean?.chestAnimations?.forEach { animation ->
            if (animation.minMember <= currentChest && animation.maxMember >= currentChest) {
                aniUrl = animation.animation
                iconUrl = animation.defaultIcon
            }
        }

        // Below Lollipop, or when getAvailableMemory returns 1024 or less, only the static icon is
        // loaded and no animation is tried.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                || ScreenUtils2.getAvailableMemory() <= 1024
        ) {
            loadDefaultIcon(iconUrl)
            return
        }

        // If the same animation is already playing, it is left running. A null or empty aniUrl
        // still goes on to getAnimationPath.
        if (!aniUrl.isNullOrEmpty() && TextUtils.equals(loadedUrl, aniUrl)) {
            return
        }

        // On success the video view replaces the icon and the URL is recorded. Any error falls
        // back to the icon for the same chest.
        val downloadDisposable = AnchorTaskHelper.getAnimationPath(aniUrl)
                .subscribe({ path ->
                    ivDefaultIcon.visibility = View.INVISIBLE
                    movieAnimView.visibility = View.VISIBLE
                    movieAnimView.setVideoSource(path)
                    movieAnimView.startPlay()
                    loadedUrl = aniUrl
                }, {
                    loadDefaultIcon(iconUrl)
                })
        addDisposable(downloadDisposable)
    }

    private fun loadDefaultIcon(iconUrl: String?) {
        ivDefaultIcon.visibility = View.VISIBLE
        movieAnimView.visibility = View.INVISIBLE
        loadedUrl = null
        context?.let { ctx ->
            ImageLoader2.with(ctx)
                    .load(iconUrl)
                    .into(ivDefaultIcon)
        }
    }

    /**
     * hideView plays the out animation; when it ends, hideView turns invisible and showView turns
     * visible and plays the in animation. When both arguments are the same view, it fades out and
     * back in. New Animation objects are loaded on each call.
     */
    private fun crossFade(showView: View, hideView: View) {
        val out = AnimationUtils.loadAnimation(context, R.anim.scale_alpha_out)
        val `in` = AnimationUtils.loadAnimation(context, R.anim.scale_alpha_in)
        out.setAnimationListener(object: Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                hideView.visibility = View.INVISIBLE
                showView.visibility = View.VISIBLE
                showView.startAnimation(`in`)
            }
        })
        hideView.startAnimation(out)
    }

    private fun startCountdown() {
        countdownDisposable?.dispose()
        // intervalRange(0, chestLimitTime + 1, delay 1 s, period 1 s) emits 0 through
        // chestLimitTime. With a limit of 10, the button shows 10, 9 … 0 over about 11 seconds.
        // Completion then advances or dismisses, just as the close button does.
        countdownDisposable = Observable.intervalRange(0L, chestLimitTime + 1L, 1L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(Consumer<Long> {
                    // Ticks are observed on the main thread because they write to tvOpen.
                    tvOpen.text = ResourceUtils.getString(R.string.live_task_box_open_btn, chestLimitTime - it)
                })
                .doOnComplete(Action {
                    if (chestCompletesQueue.isEmpty()) {
                        dismissSafely()
                    } else {
                        showNextChest()
                    }
                })
                .subscribe()
        countdownDisposable?.let {
            addDisposable(it)
        }
    }

    /**
     * Appends after whatever is still queued; a null list is ignored. The chests appear only when
     * showNextChest next runs.
     */
    fun addChestCompletes(list: List<Int>?) {
        list?.let {
            chestCompletesQueue.addAll(it)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, whether from a button or from an expired countdown with an
        // empty queue.
        dismissListener?.onDialogDismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the listener so a destroyed dialog keeps no reference to it.
        dismissListener = null
    }

    companion object Factory {
        private const val CHEST_COMPLETES = "chest_completes"

        @JvmStatic
        fun newInstance(
                taskData: LiveAnchorTaskBean,
                list: List<Int>?
        ): AnchorTaskDialog {
            val instance = AnchorTaskDialog()
            val bundle = Bundle()
            list?.let {
                // Callers must pass an ArrayList, because the cast throws ClassCastException for
                // any other List type.
                bundle.putIntegerArrayList(CHEST_COMPLETES, list as ArrayList<Int>)
            }
            instance.arguments = bundle
            // taskBean is assigned to the field directly rather than put in the bundle, so it
            // lives only on this instance.
            instance.taskBean = taskData
            return instance
        }
    }

    interface DismissListener {
        fun onDialogDismiss()
    }
}
