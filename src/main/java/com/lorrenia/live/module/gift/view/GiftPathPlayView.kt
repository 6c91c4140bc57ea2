/*
 * Plays queued gift animations one at a time, each moving an image along a path inside this
 * layout. enqueueGift adds a model to the queue and starts playback when the view is idle.
 * playNextGift then polls the head, checks it with the listener, and builds an AnimatorSet: a move
 * to the start position, then a loop set, then either one move to a single target or parallel
 * moves of clone images to several targets. When the set ends, the finished views are handed to
 * GiftViewFactory, and after a fixed delay all children are removed and the next gift is played.
 * isAnimating keeps playback serial: it is set just before an animation is built and cleared on
 * cancel, on invalid input, or in the delayed cleanup.
 */
package com.lorrenia.live.module.gift.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.live.R
import com.lorrenia.live.utils.GiftViewFactory
import com.lorrenia.live.image.ImageLoader
import com.lorrenia.live.model.GiftPlayModel
import com.lorrenia.quasato.user.UserManager
import java.util.concurrent.ConcurrentLinkedQueue

class GiftPathPlayView : RelativeLayout {

    val TAG = "GiftPathPlayView"
    /**
     * Pending gifts, created on first use. addToQueue may reorder it, and playNextGift consumes it
     * from the head.
     */
    private val mPathGiftQueue: ConcurrentLinkedQueue<GiftPlayModel> by lazy { ConcurrentLinkedQueue<GiftPlayModel>() }
    var pathGiftPlayListener: PathGiftPlayListener? = null
    /**
     * True from the moment a gift is accepted until its delayed cleanup runs. While it is true,
     * enqueueGift only queues.
     */
    private var isAnimating = false

    private val layoutResId: Int
        get() = R.layout.layout_gift_path_play_view

    @JvmOverloads
    constructor(context: Context,
                attrs: AttributeSet? = null,
                defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    constructor(context: Context,
                attrs: AttributeSet,
                defStyleAttr: Int,
                defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    init {
        initView()
    }

    private fun initView() {
        // Both clipping flags are off, so gift images can draw outside their own bounds and this
        // view's padding while they move.
        clipChildren = false
        clipToPadding = false
        inflateLayout()
        setupListeners()
    }

    private fun inflateLayout() {
        View.inflate(context, layoutResId, this)
    }

    private fun setupListeners() {
    }

    /**
     * 添加礼物到队列，空闲时开始播放
     */
    fun enqueueGift(model: GiftPlayModel?) {
        // A null model is not queued, but it still starts playback when the view is idle, so it
        // can resume a waiting queue.
        model?.let { addToQueue(it) }
        if (!isAnimating) {
            playNextGift()
        }
    }

    /**
     * 播放队列中的下一个礼物
     */
    private fun playNextGift() {
        Logger2.debug(TAG, "playNextGift:" + mPathGiftQueue.isEmpty())
        if (!mPathGiftQueue.isEmpty()) {
            val model = mPathGiftQueue.poll()
            if (model != null) {
                // All-seat gifts skip canPlay. For other gifts, a missing listener counts as
                // false.
                val canPlay =
                    model.isAllSeatGuests || (pathGiftPlayListener?.canPlay(model) == true)
                if (canPlay) {
                    // canStart is checked for every gift, and a missing listener refuses it. A
                    // refused model is already polled, so it is dropped, isAnimating stays false,
                    // and nothing more plays until the next enqueueGift.
                    val canStart = pathGiftPlayListener?.canStart(model) == true
                    if (canStart) {
                        isAnimating = true
                        val giftView = GiftViewFactory.createGiftView(context, this)
                        startGiftAnimation(model, giftView)
                    }
                }
            }
        }
    }

    private fun addToQueue(model: GiftPlayModel) {
        // A gift from the current user is moved to the head by copying, clearing, offering and
        // re-adding, with no size cap. For example, [A, B] plus own gift M becomes [M, A, B].
        if (TextUtils.equals(UserManager.getUserId(), model.fromUser.userID)) {
            val temp = ArrayList(mPathGiftQueue)
            mPathGiftQueue.clear()
            mPathGiftQueue.offer(model)
            mPathGiftQueue.addAll(temp)
        } else {
            // For other senders, the oldest entry is dropped once size exceeds 30. A queue of 31
            // is polled to 30, then the offer makes it 31 again.
            if (mPathGiftQueue.size > 30) {
                mPathGiftQueue.poll()
            }
            mPathGiftQueue.offer(model)
        }
    }

    /**
     * Empties the queue, detaches the listener and marks the view idle, so the next enqueueGift
     * starts playback at once.
     */
    fun reset() {
        clearQueue()
        pathGiftPlayListener = null
        isAnimating = false
    }

    fun clearQueue() {
        mPathGiftQueue.clear()
    }

    private fun startGiftAnimation(
        model: GiftPlayModel?,
        giftView: ImageView?
    ) {
        // For invalid input the view is marked idle and the next queued gift is tried, so one bad
        // model does not stall the queue.
        if (giftView == null || model == null || model.pathAnimBean == null) {
            isAnimating = false
            playNextGift()
            return
        }
        val fromPosition = model.pathAnimBean.fromPosition
        giftView.visibility = View.VISIBLE
        // Lucky-box gifts show boxIcon when it is non-empty. All other gifts show the gift icon.
        if (model.isFromLuckyBox && !TextUtils.isEmpty(model.boxIcon)) {
            ImageLoader.loadImage(giftView, model.boxIcon)
        } else {
            ImageLoader.loadImage(giftView, model.gift.iconUrl)
        }

        // 创建动画集合
        val animatorSet = AnimatorSet()
        val loopAnimatorSet = GiftViewFactory.createAnimatorSet(giftView)

        // 移动到起始位置
        val moveStartAnimator = GiftViewFactory.createPathAnimator(giftView, fromPosition)
        // Chains the move to the start position before the loop set. buildPathAnimation then
        // attaches the target moves after the loop set.
        animatorSet.play(moveStartAnimator).before(loopAnimatorSet)

        // 配置路径动画
        buildPathAnimation(model, giftView, animatorSet, loopAnimatorSet)

        // 添加动画监听器
        val animatorListener = GiftAnimatorListener(model, giftView)
        animatorSet.addListener(animatorListener)

        // 启动动画
        animatorSet.start()
    }

    private fun buildPathAnimation(
        model: GiftPlayModel?,
        giftView: ImageView?,
        animatorSet: AnimatorSet,
        loopAnimatorSet: AnimatorSet
    ) {
        if (hasSingleTarget(model)) {
            // 单目标动画
            model?.pathAnimBean?.toPosition?.forEach { targetPoint ->
                val moveEndAnimator = GiftViewFactory.createMoveAnimator(giftView, targetPoint)
                // hasSingleTarget guarantees exactly one element here, so this chains a single
                // move after the loop set.
                animatorSet.play(loopAnimatorSet).before(moveEndAnimator)
            }
        } else {
            // 多目标动画
            buildMultiTargetAnimation(model, giftView, loopAnimatorSet, animatorSet)
        }
    }

    /**
     * 构建多目标动画
     */
    private fun buildMultiTargetAnimation(
        model: GiftPlayModel?,
        giftView: ImageView?,
        loopAnimatorSet: AnimatorSet,
        animatorSet: AnimatorSet
    ) {
        val targetAnimatorSet = AnimatorSet()
        val sendSet = ArrayList<Animator>()

        // Creates one clone per target, tagged 100 so finishAnimation can find it, and adds all
        // clone moves to one playTogether set.
        model?.pathAnimBean?.toPosition?.forEach { targetPoint ->
            val giftView2 = GiftViewFactory.createGiftView(context, this)
            giftView2.tag = 100
            ImageLoader.loadImage(giftView2, model.gift.iconUrl)
            val moveEndAnimator = GiftViewFactory.createMoveAnimator(giftView2, targetPoint)
            sendSet.add(moveEndAnimator)

            // 延时显示分身礼物图，并隐藏原礼物图
            postDelayed({
                giftView2.visibility = View.VISIBLE
                giftView?.visibility = View.GONE
            }, 2080L)
        }

        targetAnimatorSet.playTogether(sendSet)
        animatorSet.play(loopAnimatorSet).before(targetAnimatorSet)
    }

    /**
     * 检查是否只有一个目标位置
     */
    private fun hasSingleTarget(model: GiftPlayModel?): Boolean {
        // Returns true only for a non-null list of exactly one target. A null list, an empty list
        // or several targets take the multi-target path; an empty list yields an empty
        // playTogether set.
        return model != null &&
            model.pathAnimBean != null &&
            model.pathAnimBean.toPosition != null &&
            model.pathAnimBean.toPosition.size == 1
    }

    private val oldElementFromQueue: GiftPlayModel?
        get() = try {
            mPathGiftQueue.first()
        } catch (e: Exception) {
            null
        }

    /**
     * 动画监听器
     */
    private inner class GiftAnimatorListener(
        val model: GiftPlayModel?,
        val view: ImageView?
    ) : Animator.AnimatorListener {

        override fun onAnimationStart(animation: Animator) {
            pathGiftPlayListener?.onGiftStarted(model)
        }

        override fun onAnimationEnd(animation: Animator) {
            // The listener is told the gift ended before its views are finished and cleaned up.
            pathGiftPlayListener?.onGiftEnded(model)

            if (model?.isFromLuckyBox == true) {
                finishLuckyBoxAnimation()
            } else {
                finishAnimation()
            }
        }

        override fun onAnimationCancel(animation: Animator) {
            // Only the flag is cleared here. No cleanup runs and the next gift is not started.
            isAnimating = false
        }

        override fun onAnimationRepeat(animation: Animator) {}

        /**
         * 完成动画
         */
        private fun finishAnimation() {
            // All-seat gifts finish every visible child ImageView tagged 100, which are the clones
            // made per target.
            if (model?.isAllSeatGuests == true) {
                // 全麦礼物：处理所有带标记的可见礼物图
                for (i in 0 until childCount) {
                    if (getChildAt(i) is ImageView) {
                        val childImageView = getChildAt(i) as ImageView
                        if (childImageView.visibility == View.VISIBLE) {
                            val tag = childImageView.tag
                            if (tag is Int && tag == 100) {
                                GiftViewFactory.finishGiftView(
                                    context,
                                    this@GiftPathPlayView,
                                    model,
                                    childImageView
                                )
                            }
                        }
                    }
                }
            } else {
                // 其他礼物：只处理当前礼物图
                GiftViewFactory.finishGiftView(context, this@GiftPathPlayView, model, view)
            }

            // After 2000 ms this clears the original image and resets the path animation. It then
            // removes every child, clones included, and plays the next gift.
            postDelayed({
                view?.background = null
                view?.setImageDrawable(null)
                view?.visibility = View.GONE
                model?.pathAnimBean?.resetStartAndEndAnim()
                isAnimating = false
                this@GiftPathPlayView.removeAllViews()
                playNextGift()
            }, 2000)
        }

        /**
         * 完成福袋动画
         */
        private fun finishLuckyBoxAnimation() {
            // Lucky-box gifts hide the original image at once and wait 4000 ms before the same
            // cleanup.
            GiftViewFactory.finishLuckyBoxView(context, this@GiftPathPlayView, model, view)
            view?.visibility = View.GONE

            postDelayed({
                view?.background = null
                view?.setImageDrawable(null)
                view?.visibility = View.GONE
                model?.pathAnimBean?.resetStartAndEndAnim()
                isAnimating = false
                this@GiftPathPlayView.removeAllViews()
                playNextGift()
            }, 4000)
        }
    }

    /**
     * 路径礼物播放监听器
     */
    interface PathGiftPlayListener {
        fun onGiftEnded(model: GiftPlayModel?)
        fun canPlay(model: GiftPlayModel?): Boolean
        fun canStart(model: GiftPlayModel?): Boolean
        fun onGiftStarted(model: GiftPlayModel?)
    }

    companion object
}
