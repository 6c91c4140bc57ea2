package com.quasato.lorrenia.capturelib.trimmer

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.core.math.MathUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo
import com.quasato.lorrenia.capturelib.R
import com.quasato.lorrenia.capturelib.sticker.StickerLayout
import com.quasato.lorrenia.capturelib.trimmer.contract.VideoCoverPresenter
import com.quasato.lorrenia.capturelib.trimmer.contract.VideoCoverView
import com.quasato.lorrenia.capturelib.trimmer.presenter.VideoCoverPresenterImpl
import com.lorrenia.baserecord.model.StickerModel
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.log.interfaces.LogParamsInterface
import com.lorrenia.framework.utils.BitmapUtils
import com.lorrenia.framework.utils.ImagePickUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.date.DateUtils2
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.user.UserManager
import io.reactivex.Observable
import java.util.Date

class VideoCoverFragment : MvpPageFragment<VideoCoverPresenter, VideoCoverView>(), VideoCoverView {
    private val mSTSeekBar by bindView<SeekBar>(R.id.seek_bar)
    private val ivCoverThumb by bindView<ImageView>(R.id.iv_cover_thumb)
    private val topShadow by bindView<View>(R.id.video_top_shadow)
    private val bottomShadow by bindView<View>(R.id.video_bottom_shadow)
    private val leftShadow by bindView<View>(R.id.video_left_shadow)
    private val rightShadow by bindView<View>(R.id.video_right_shadow)
    private val mVideoView by bindView<TextureView>(R.id.video_loader)
    private val videoThumbRv by bindView<RecyclerView>(R.id.video_thumb_listview)
    private val videoStickerRv by bindView<RecyclerView>(R.id.video_sticker_rv)
    private val layoutSticker by bindView<StickerLayout>(R.id.layout_sticker)
    private val layoutTexture by bindView<FrameLayout>(R.id.layout_texture)

    private val viewStyles = ArrayMap<View, Int>()

    private var thumbAdapter: ThumbAdapter? = null
    private var stickerAdapter: StickerAdapter? = null
    private var handler: Handler? = null

    override fun createPresenter(): VideoCoverPresenter {
        return VideoCoverPresenterImpl(activity as LogParamsInterface)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.capturelib_layout_video_cover, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        bindPresenter()
    }

    private fun bindPresenter() {
        presenter.bindVideoView(mVideoView)
    }

    private fun readArguments() {
        val captureInfo = arguments?.getParcelable<CaptureInfo>("extra_capture_info")
        val stickers = arguments?.getParcelableArrayList<StickerModel>("cover_sticker_model")
        val seekPosition = arguments?.getInt("seek_position", 0) ?: 0
        presenter.setCoverInfo(captureInfo, stickers, seekPosition)
    }

    override fun onStart() {
        super.onStart()
        presenter.startPreview(mVideoView)
    }

    private fun setupViews() {
        mSTSeekBar.progress = 0
        mSTSeekBar.max = 10000
        mSTSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val p = presenter
                p.progressRatio = progress * 1f / 10000
                ivCoverThumb.x = MathUtils.clamp(
                        progress * (ScreenUtils.getScreenWidth().toFloat() / 10000) - p.coverWidth / 2,
                        0f,
                        (ScreenUtils.getScreenWidth() - p.coverWidth - ResourceUtils.dp(8)).toFloat()
                )
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        val manager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        videoThumbRv.setLayoutManager(manager)
        thumbAdapter = ThumbAdapter()
        videoThumbRv.setAdapter(thumbAdapter)

        val stickerManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        videoStickerRv.setLayoutManager(stickerManager)
        stickerAdapter = StickerAdapter()
        videoStickerRv.setAdapter(stickerAdapter)

        layoutSticker.setOnMutualListener(object : StickerLayout.OnMutualListener {
            override fun onMutual(parent: StickerLayout, child: View): Boolean {
                val content = child.findViewById<TextView>(R.id.tv_sticker_content)
                val contentLeft = child.findViewById<TextView?>(R.id.tv_sticker_content_l)
                val contentRight = child.findViewById<TextView?>(R.id.tv_sticker_content_r)
                content.setHint("")
                contentLeft?.setHint("")
                contentRight?.setHint("")
                val styleId = viewStyles[child]
                val chatRequest = ChatRequestHolder.request(content.tag?.toString(), styleId)
                chatRequest.setListener(object : ChatRequestHolder.Listener {
                    override fun onTextChanged(requestCode: Int, text: String) {
                        when (requestCode) {
                            10 -> {
                                content.text = text
                            }
                            11 -> {
                                content.text = text
                                contentLeft?.text = text
                                contentRight?.text = text
                            }
                            12 -> {
                                content.text = colorSegments(text, textColorList)
                                contentRight?.text = text
                            }
                            else -> {
                                content.text = text.replace("\n", " ")
                            }
                        }
                        content.tag = text
                    }
                })
                chatRequest.showAllowingStateLoss(fragmentManager ?: childFragmentManager, "sticker_input")
                return true
            }
        })

        stickerAdapter?.setListener(object : StickerAdapter.StickerClickListener() {
            override fun onStickerSelected(styleId: Int) {
                addStickerView(styleId)
            }
        })

        mVideoView.requestFocus()
        val coverText = presenter.coverText
        if (!coverText.isNullOrEmpty()) {
            mSTSeekBar.visibility = View.VISIBLE
            ivCoverThumb.visibility = View.VISIBLE
            mSTSeekBar.progress = 0
        } else {
            mSTSeekBar.visibility = View.GONE
            ivCoverThumb.visibility = View.GONE
        }
    }

    private fun addStickerView(styleId: Int) {
        if (layoutSticker.childCount < 6) {
            val randomSticker = createStickerView(styleId)
            if (randomSticker != null && layoutSticker.childCount > 1) {
                val eachLineHeight = layoutSticker.measuredHeight / 6
                val index = layoutSticker.childCount - 1
                val tilt = stickerTilts[index]
                val lp = randomSticker.layoutParams as StickerLayout.LayoutParams
                lp.y = eachLineHeight * (0.5f + tilt)
                randomSticker.layoutParams = lp
            }
        } else {
            showToast(ResourceUtils.getString(R.string.capturelib_video_sticker_tip_770, 6))
        }
    }

    private fun createStickerView(styleId: Int): View? {
        val inflater = LayoutInflater.from(context)
        val sticker: View? = inflater.inflate(styleLayoutIds[styleId] ?: 0, layoutSticker, false)
        if (sticker != null) {
            var text = presenter.stickerText
            if (text == null) {
                text = getString(R.string.capturelib_video_sticker_text)
            }
            if (styleId != 12) {
                val tv = sticker.findViewById<TextView>(R.id.tv_sticker_content)
                tv.hint = text
            } else {
                val tv = sticker.findViewById<TextView>(R.id.tv_sticker_content)
                tv.hint = colorSegments(text, textColorList)
            }
            val left = sticker.findViewById<TextView?>(R.id.tv_sticker_content_l)
            left?.hint = text
            val right = sticker.findViewById<TextView?>(R.id.tv_sticker_content_r)
            right?.hint = text
            if (UserManager.isLogin()) {
                val name = UserManager.getUserName()
                if (!name.isNullOrBlank()) {
                    val tvUsername = sticker.findViewById<TextView?>(R.id.tv_sticker_username)
                    tvUsername?.text = getString(R.string.capturelib_at, UserManager.getUserName())
                }
            }
            val tvSid = sticker.findViewById<TextView?>(R.id.tv_sticker_sid)
            if (tvSid != null) {
                val user = UserManager.getUserModel()
                tvSid.text = getString(R.string.capturelib_sid, user?.sid ?: "")
            }
            val tvDate = sticker.findViewById<TextView?>(R.id.tv_sticker_date)
            tvDate?.text = DateUtils2.formatDate(Date(), "dd / MM / yyyy")
            layoutSticker.addView(sticker)
            viewStyles.put(sticker, styleId)
        }
        return sticker
    }

    override fun onDestroy() {
        handler?.removeCallbacksAndMessages(null)
        presenter.release()
        super.onDestroy()
    }

    fun getSeekProgress(): Int {
        return mSTSeekBar.progress
    }

    override fun showThumbnails(list: List<Bitmap>?) {
        if (list != null) {
            thumbAdapter?.addThumbs(list)
        }
    }

    override fun showCoverPosition(coverWidth: Int, progress: Int) {
        val lp = ivCoverThumb.layoutParams
        lp.width = coverWidth + ResourceUtils.dp(8)
        lp.height = ResourceUtils.dp(54)
        ivCoverThumb.layoutParams = lp
        loadPreviewFrame(presenter.toCoverPosition(progress, 10000))
        mSTSeekBar.progress = progress
    }

    private class ThumbAdapter : RecyclerView.Adapter<ThumbAdapter.ThumbViewHolder>() {
        private val thumbs = java.util.ArrayList<Bitmap>()

        override fun onBindViewHolder(holder: ThumbViewHolder, position: Int) {
            holder.thumbImage.setImageBitmap(thumbs[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.capturelib_item_video_thumb_itme_layout, parent, false)
            return ThumbViewHolder(view)
        }

        fun addThumbs(list: List<Bitmap>) {
            thumbs.addAll(list)
            notifyDataSetChanged()
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getItemCount(): Int {
            return thumbs.size
        }

        class ThumbViewHolder : RecyclerView.ViewHolder {
            val thumbImage: ImageView

            constructor(itemView: View) : super(itemView) {
                thumbImage = itemView.findViewById(R.id.thumb);
            }
        }
    }

    private class StickerAdapter : RecyclerView.Adapter<StickerAdapter.StickerViewHolder>() {
        private var listener: StickerClickListener? = null

        override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {
            holder.icon.setImageResource(coverStyleList[position].second)
            holder.icon.setOnClickListener {
                listener?.onStickerSelected(coverStyleList[position].first)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.capturelib_item_video_sticker_itme_layout, parent, false)
            return StickerViewHolder(view)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getItemCount(): Int {
            return coverStyleList.size
        }

        class StickerViewHolder : RecyclerView.ViewHolder {
            val icon: ImageView

            constructor(itemView: View) : super(itemView) {
                icon = itemView.findViewById(R.id.iv_sticker);
            }
        }

        fun setListener(listener: StickerClickListener) {
            this.listener = listener
        }

        abstract class StickerClickListener {
            abstract fun onStickerSelected(styleId: Int)
        }
    }

    fun captureCover(): Observable<Pair<String, ArrayList<StickerModel>>> {
        layoutSticker.setActivate(null)
        presenter.onStopCapture()
        for (zi in 0 until layoutSticker.childCount) {
            val sm = StickerModel()
            val child = layoutSticker.getChildAt(zi)
            val tv = child.findViewById<TextView>(R.id.tv_sticker_content)
            sm.drawText = tv.text.toString()
            sm.styleId = viewStyles[child] ?: -1
            sm.rotation = child.rotation
            sm.scaleX = child.scaleX
            sm.scaleY = child.scaleY
            val lp = child.layoutParams as? StickerLayout.LayoutParams
            sm.x = (lp)?.x ?: 0f
            sm.y = (lp)?.y ?: 0f
            presenter.addSticker(sm)
        }
        val thumb = mVideoView.getBitmap(presenter.captureWidth, presenter.captureHeight)
        val sticker = if (layoutSticker.childCount > 0)
            BitmapUtils.captureView(layoutSticker)
        else null
        val finalCover = if (thumb != null && sticker != null) {
            BitmapUtils.mergeBitmap(thumb, sticker)
        } else {
            thumb
        }
        return Observable.create {
            try {
                val file = ImagePickUtils.createImageFile(context)
                val coverPath = file?.let { it.path }
                if (!it.isDisposed) {
                    if (file == null || coverPath.isNullOrEmpty()) {
                        it.onError(IllegalStateException("video cover file path is null or empty"))
                    } else {
                        val saved = BitmapUtils.saveBitmap(finalCover, Bitmap.CompressFormat.JPEG, 90, file)
                        BitmapUtils.recycle(finalCover)
                        sticker?.recycle()
                        thumb?.recycle()
                        if (saved) {
                            it.onNext(Pair(coverPath, presenter.getStickers()))
                            it.onComplete()
                        } else {
                            it.onError(IllegalStateException("save bitmap to file failed"))
                        }
                    }
                }
            } catch (e: Exception) {
                if (!it.isDisposed) {
                    it.onError(e)
                }
            }
        }
    }

    override fun showVideoInfo(videoWidth: Int, videoHeight: Int, stickers: List<StickerModel>?) {
        val lp = mVideoView.layoutParams
        val prw = videoWidth.toFloat() / videoHeight
        val layoutW = mVideoView.width.toFloat()
        val layoutH = mVideoView.height.toFloat()
        val preview = layoutW / layoutH
        if (prw > preview) {
            lp.width = layoutW.toInt()
            lp.height = (layoutW / prw).toInt()
        } else {
            lp.width = (prw * layoutH).toInt()
            lp.height = layoutH.toInt()
        }
        mVideoView.layoutParams = lp
        val originRatio = mVideoView.layoutParams.width.toFloat() / mVideoView.layoutParams.height
        if (originRatio < 1) {
            val h = ((mVideoView.layoutParams.height - mVideoView.layoutParams.width / 0.5625f) / 2f).toInt()
            val w = ((mVideoView.layoutParams.width - mVideoView.layoutParams.height * 0.5625f) / 2f).toInt()
            layoutShadows(w, h)
        }
        val splp = layoutSticker.layoutParams
        if (prw > preview) {
            splp.width = layoutW.toInt()
            splp.height = (layoutW / prw).toInt()
        } else {
            splp.width = (prw * layoutH).toInt()
            splp.height = layoutH.toInt()
        }
        layoutSticker.layoutParams = splp
        populateStickers(stickers)
        if (stickers.isNullOrEmpty()) {
            addStickerView(coverStyleList.random().first)
        }
    }

    private fun layoutShadows(w: Int, h: Int) {
        if (h > 0) {
            topShadow.visibility = View.VISIBLE
            bottomShadow.visibility = View.VISIBLE
            val topMargin = ((layoutTexture.height - mVideoView.layoutParams.height) / 2f).toInt()
            val lpt = topShadow.layoutParams as FrameLayout.LayoutParams
            lpt.width = mVideoView.layoutParams.width
            lpt.height = h
            lpt.topMargin = topMargin
            topShadow.layoutParams = lpt
            val lpb = bottomShadow.layoutParams as FrameLayout.LayoutParams
            lpb.width = mVideoView.layoutParams.width
            lpb.height = h
            lpb.bottomMargin = topMargin
            bottomShadow.layoutParams = lpb
        }
        if (w <= 0) return
        leftShadow.visibility = View.VISIBLE
        rightShadow.visibility = View.VISIBLE
        val leftMargin = ((layoutTexture.width - mVideoView.layoutParams.width) / 2f).toInt()
        val lpl = leftShadow.layoutParams as FrameLayout.LayoutParams
        lpl.width = w
        lpl.height = mVideoView.layoutParams.height
        lpl.marginStart = leftMargin
        leftShadow.layoutParams = lpl
        val lpr = rightShadow.layoutParams as FrameLayout.LayoutParams
        lpr.width = w
        lpr.height = mVideoView.layoutParams.height
        lpr.marginEnd = leftMargin
        rightShadow.layoutParams = lpr
    }

    private fun populateStickers(stickers: List<StickerModel>?) {
        if (stickers != null) {
            for (sm in stickers) {
                val stickerView = createStickerView(sm.styleId)
                val tv = stickerView?.findViewById<TextView?>(R.id.tv_sticker_content)
                if (!sm.drawText.isNullOrEmpty()) {
                    tv?.hint = ""
                    tv?.text = sm.drawText
                }
                stickerView?.rotation = sm.rotation
                stickerView?.scaleX = sm.scaleX
                stickerView?.scaleY = sm.scaleY
                val lp = stickerView?.layoutParams as? StickerLayout.LayoutParams
                lp?.x = sm.x
                lp?.y = sm.y
                stickerView?.layoutParams = lp
            }
        }
    }

    // 按分隔字符切分文字，非空白的每段依次循环使用 colors 中的颜色
    private fun colorSegments(sequence: CharSequence, colors: IntArray): CharSequence {
        val spannableString = SpannableStringBuilder(sequence)
        var found = 0
        var ci = 0
        do {
            var end = sequence.indexOfAny(charArrayOf(' ', '\n'), found)
            if (end < 0) {
                end = sequence.length // last segment
            }
            if (!sequence.subSequence(found, end).toString().isBlank()) {
                spannableString.setSpan(ForegroundColorSpan(colors[ci]), found, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                ci++
                ci %= colors.size
            }
            found = end + 1
        } while (found > 0 && found < sequence.length)
        return spannableString
    }

    companion object {
        fun newInstance(captureInfo: CaptureInfo?, coverTime: Long, stickers: java.util.ArrayList<StickerModel>?): VideoCoverFragment {
            val fragment = VideoCoverFragment()
            val args = Bundle()
            args.putParcelable("extra_capture_info", captureInfo)
            args.putParcelableArrayList("cover_sticker_model", stickers)
            args.putInt("seek_position", coverTime.toInt())
            fragment.arguments = args
            return fragment
        }

        // 样式12的封面文字逐段循环使用的颜色
        val textColorList = intArrayOf(0xFFFFD54F.toInt(), 0xFFFF6E6E.toInt(), 0xFF6EC6FF.toInt(), 0xFF8BE28B.toInt())

        // 可选的封面贴纸样式ID及其预览图
        val coverStyleList = listOf(
                Pair(0, R.drawable.image_shoot_covertext_style0),
                Pair(10, R.drawable.image_shoot_covertext_style10),
                Pair(11, R.drawable.image_shoot_covertext_style11),
                Pair(15, R.drawable.image_shoot_covertext_style15),
                Pair(12, R.drawable.image_shoot_covertext_style12),
                Pair(13, R.drawable.image_shoot_covertext_style13),
                Pair(14, R.drawable.image_shoot_covertext_style14),
                Pair(3, R.drawable.image_shoot_covertext_style3),
                Pair(4, R.drawable.image_shoot_covertext_style4),
                Pair(5, R.drawable.image_shoot_covertext_style5),
                Pair(6, R.drawable.image_shoot_covertext_style6),
                Pair(7, R.drawable.image_shoot_covertext_style7),
                Pair(8, R.drawable.image_shoot_covertext_style8),
                Pair(9, R.drawable.image_shoot_covertext_style9)
        )

        // 新增贴纸时按已有贴纸数取的纵向行偏移
        private val stickerTilts = intArrayOf(0, 1, 2, 3, 4, 5)

        private val styleLayoutIds: Map<Int, Int> = mapOf(
                Pair(0, R.layout.capturelib_sticker_style_0),
                Pair(1, R.layout.capturelib_sticker_style_1),
                Pair(2, R.layout.capturelib_sticker_style_2),
                Pair(3, R.layout.capturelib_sticker_style_3),
                Pair(4, R.layout.capturelib_sticker_style_4),
                Pair(5, R.layout.capturelib_sticker_style_5),
                Pair(6, R.layout.capturelib_sticker_style_6),
                Pair(7, R.layout.capturelib_sticker_style_7),
                Pair(8, R.layout.capturelib_sticker_style_8),
                Pair(9, R.layout.capturelib_sticker_style_9),
                Pair(10, R.layout.capturelib_sticker_style_10),
                Pair(11, R.layout.capturelib_sticker_style_11),
                Pair(12, R.layout.capturelib_sticker_style_12),
                Pair(13, R.layout.capturelib_sticker_style_13),
                Pair(14, R.layout.capturelib_sticker_style_14),
                Pair(15, R.layout.capturelib_sticker_style_15)
        )
    }

    override fun scheduleFrame(coverMsec: Long) {
        loadPreviewFrame(coverMsec)
    }

    private fun loadPreviewFrame(coverMsec: Long) {
        if (presenter.coverWidth == 0) {
            return
        }
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        }
        handler?.removeCallbacksAndMessages(null)
        handler?.postDelayed({
            val p = presenter
            if (mVideoView.isAvailable) {
                ivCoverThumb.setImageBitmap(mVideoView.getBitmap(p.coverWidth, p.coverHeight))
            } else {
                ImageLoader2.with(this)
                        .asBitmap()
                        .load(p.coverText)
                        .apply(RequestOptions().frame(coverMsec * 1000))
                        .into(object : CustomViewTarget<ImageView, Bitmap>(ivCoverThumb) {
                            override fun onLoadFailed(errorDrawable: Drawable?) {

                            }

                            override fun onResourceCleared(placeholder: Drawable?) {

                            }

                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                ivCoverThumb.setImageBitmap(resource)
                            }
                        })
            }
        }, 30)
    }
}
