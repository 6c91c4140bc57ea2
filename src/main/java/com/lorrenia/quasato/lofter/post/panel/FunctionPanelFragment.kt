/*
 * Hosts the post composer's bottom tool panel: a sticker strip, a comment toggle, an optional
 * topic panel, and the image, At, topic and location buttons. Each button click is forwarded to
 * the hosting activity through FunctionPanelListener. Settings travel as arguments from
 * newInstance, are read in onCreate and are applied in bindViews once the view exists, after which
 * onPanelReady is sent to the host. Stickers reach the strip only after the host calls
 * bindItemListener, and picks from the strip, the full sheet or the presenter all pass through
 * onStickerSelected. A keyboard listener attached in onStart keeps the button bar above the soft
 * keyboard.
 */
package com.lorrenia.quasato.lofter.post.panel

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.CheckBox
import android.widget.LinearLayout
import com.lorrenia.common.location.LocationInfo
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.framework.utils.ext.setBottomMargin
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.framework.utils.keyboard.KeyboardUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.TopicModel
import com.lorrenia.quasato.lofter.composer.ComposerFunctionView
import com.lorrenia.quasato.lofter.composer.attachment.CompositeAttachment
import com.lorrenia.quasato.lofter.composer.text2.TextElement
import com.lorrenia.quasato.lofter.composer.trim.TrimInfo
import com.lorrenia.quasato.lofter.post.adapter.PostAdapter
import com.lorrenia.quasato.lofter.post.adapter2.StickerAdapter.StickerModel2
import com.lorrenia.quasato.lofter.post.capture.ImageTemplatePresenter
import com.lorrenia.quasato.lofter.post.contract.StickerContract
import com.lorrenia.quasato.lofter.post.view.CreationSelectView

class FunctionPanelFragment : MvpPageFragment<StickerContract.StickerPresenter, StickerContract.StickerView>(), StickerContract.StickerView,
    StickerSheetDialog.OnStickerSelectedListener {

    companion object {
        /**
         * The three argument keys must match the ones read in onCreate; passing only the
         * attachment gives no topic panel and an enabled image function.
         */
        fun newInstance(
            compositeAttachment: CompositeAttachment?,
            needRecommendTopic: Boolean = false,
            imageFunctionEnabled: Boolean = true
        ) = FunctionPanelFragment().apply {
            arguments = Bundle().apply {
                putParcelable("composite_attachment", compositeAttachment)
                putBoolean("need_recommend_topic", needRecommendTopic)
                putBoolean("arg_imagefunction_enable", imageFunctionEnabled)
            }
        }
    }

    private val commentView: LinearLayout by bindView(R.id.ll_comment)
    private val commentCheckBox: CheckBox by bindView(R.id.cb_comment)
    private val creationSelectView: CreationSelectView by bindView(R.id.creation_choose_view)
    private val composerFunctionView: ComposerFunctionView by bindView(R.id.bottom_control_view)
    /**
     * Created only when needRecommendTopic is set, and kept so the same instance gets the
     * selection callback and the commit.
     */
    private var topicPanel: TopicPanelFragment? = null

    interface FunctionPanelListener {
        fun onPanelReady()
        fun onTopicSelected(model: TopicModel?)
        fun onModelSelected(model: StickerModel2)
        fun onImageButtonClick()
        fun onAtButtonClick()
        fun onTopicButtonClick()
        fun onLocationClick()
    }

    /**
     * Sticker list last given to the strip; it stays null until showStickers assigns it, and it is
     * also what createPresenter and the full sheet receive.
     */
    private var items: List<StickerModel2>? = null
    /**
     * Set in onAttach from the host context, which must implement this interface.
     */
    private var listener: FunctionPanelListener? = null
    /**
     * Handle returned by attachKeyboardListener, kept so the same observer can be detached on the
     * next onStart and in onDestroy.
     */
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * The setter pushes the place name straight into composerFunctionView, so it is only assigned once
     * the layout has been inflated, for example from bindViews.
     */
    var location: LocationInfo? = null
        set(value) {
            field = value
            composerFunctionView.setCurrentLocation(value?.name)
        }

    /** 原始的Values */
    private var compositeAttachment: CompositeAttachment? = null

    /** 是否需要Topic Panel */
    private var needRecommendTopic: Boolean = false

    /**
     * Applied to the image button once in bindViews; later changes go straight through
     * setImageFunctionEnabled.
     */
    private var imageFunctionEnabled: Boolean = true

    /**
     * Lifts composerFunctionView above the soft keyboard by setting its bottom margin to the
     * reported keyboard height, so an 800 px keyboard gives an 800 px margin. Below KITKAT no
     * margin is added, and hiding always resets the margin to 0.
     */
    private val keyboardListener = object : KeyboardUtils.KeyboardHeightListener {
        override fun onKeyboardShown(height: Int) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                composerFunctionView.setBottomMargin(height)
        }

        override fun onKeyboardHidden(height: Int) {
            composerFunctionView.setBottomMargin(0)
        }

    }

    override fun createPresenter(): StickerContract.StickerPresenter {
        // Passes whatever items holds when the presenter is created, which is null unless
        // showStickers has already run.
        return ImageTemplatePresenter(items)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fallbacks false and true apply only when arguments is null; with non-null arguments
        // a missing key reads as false from getBoolean, including for imageFunctionEnabled.
        compositeAttachment = arguments?.getParcelable("composite_attachment")
        needRecommendTopic = arguments?.getBoolean("need_recommend_topic") ?: false
        imageFunctionEnabled = arguments?.getBoolean("arg_imagefunction_enable") ?: true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host context that does not implement FunctionPanelListener fails here with a
        // RuntimeException rather than later on the first click.
        if (context is FunctionPanelListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_picasso_function_panel, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views and click listeners are wired before onPanelReady, so the host can call this
        // fragment's setters from that callback.
        bindViews()
        listener?.onPanelReady()
    }

    private fun bindViews() {
        creationSelectView.setShowAllClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The keyboard is hidden first, and the sheet is then skipped if the fragment is
                // no longer attached to an activity.
                KeyboardUtils.hideKeyboard(activity as Activity?)
                val activity = activity ?: return
                // placeholder entries are not offered in the full sticker sheet
                val selectedStickers = items?.filter { sticker -> sticker.index != "empty_model_index" }
                // The sheet gets this fragment as its listener, so a pick made in it reaches
                // onStickerSelected just like a tap in the strip.
                StickerSheetDialog.newInstance(selectedStickers)
                    .apply { setListener(this@FunctionPanelFragment) }
                    .showAllowingStateLoss(activity.supportFragmentManager, StickerSheetDialog::class.java.simpleName)
            }
        })

        composerFunctionView.setImageButtonClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onImageButtonClick()
            }
        })
        composerFunctionView.setAtButtonClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onAtButtonClick()
            }
        })
        composerFunctionView.setTopicButtonClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onTopicButtonClick()
            }
        })
        composerFunctionView.setLocationClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onLocationClick()
            }
        })

        // Initial state is restored from attachment slots 7 and 8; a null attachment or an empty
        // slot leaves the location and the comment box untouched.
        applyTrimInfo(compositeAttachment?.getAttachment(7) as TrimInfo?)
        applyCommentState(compositeAttachment?.getAttachment(8) as TextElement?)

        if (needRecommendTopic) {
            showTopicPanel()
        }

        // Applies the argument value so the image button starts in the state requested through
        // newInstance.
        setImageFunctionEnabled(imageFunctionEnabled)

    }

    private fun showTopicPanel() {
        // The callback is set before the transaction is committed, so the panel forwards topics to
        // the host from its first tap. Because the transaction uses replace, a second call swaps
        // in a fresh panel instead of stacking another one.
        topicPanel = TopicPanelFragment.newInstance()
        topicPanel?.setTopicSelectedCallback { topicModel ->
            listener?.onTopicSelected(topicModel)
        }
        topicPanel?.let {
            val transaction = childFragmentManager.beginTransaction()
            transaction.replace(R.id.topic_panel, it).commit()
        }
    }

    fun setMaxTextLength(maxLength: Int) {
        composerFunctionView.setMaxTextLength(maxLength)
    }

    fun setCurrentTextLength(length: Int) {
        composerFunctionView.setCurrentTextLength(length)
    }


    /**
     * Selection driven by the presenter takes the same path as a user tap, so the host, the
     * presenter and the strip are updated alike.
     */
    override fun showSticker(model: StickerModel2) {
        onStickerSelected(model)
    }

    override fun onStart() {
        super.onStart()
        activity?.let {
            // Any observer from an earlier start is detached before a new one is attached, so
            // repeated start cycles keep only one keyboard listener.
            globalLayoutListener?.let { previous -> KeyboardUtils.detachKeyboardListener(it, previous) }
            globalLayoutListener = KeyboardUtils.attachKeyboardListener(it, keyboardListener)
        }
    }

    override fun showStickers(stickers: List<StickerModel2>?) {
        // A null or empty list hides the strip. Otherwise the list goes to setData and the strip's
        // visibility is left as it is.
        items = stickers
        if (items.isNullOrEmpty())
            creationSelectView.visibility = View.GONE
        else
            creationSelectView.setData(items)
    }

    /**
     * The host hears of the pick first, then the presenter records it, and finally the strip is
     * redrawn so it can reflect the new selection.
     */
    override fun onStickerSelected(model: StickerModel2) {
        listener?.onModelSelected(model)
        (presenter as StickerContract.StickerPresenter).selectSticker(model)
        creationSelectView.refresh()
    }

    override fun onDestroy() {
        // Detaches the handle stored by the last onStart.
        activity?.let {
            KeyboardUtils.detachKeyboardListener(it, globalLayoutListener)
        }
        super.onDestroy()
    }


    private fun applyTrimInfo(trimInfo: TrimInfo?) {
        // Assigning location runs its setter, so a LocationInfo built from the trim file path and
        // the start and end ratios (as Double) is pushed to composerFunctionView.
        trimInfo?.let {
            location = LocationInfo(it.filePath, null, null, it.startRatio?.toDouble(), it.endRatio?.toDouble(), null)
        }
    }

    private fun applyCommentState(textElement: TextElement?) {
        textElement?.let {
            // A value of 1 checks the box and any other value unchecks it; a null element leaves
            // the layout's default state.
            commentCheckBox.isChecked = textElement.value == 1
        }
    }

    /**
     * Reports the checkbox state, whether it was set by applyCommentState or by the user.
     */
    fun isCommentChecked(): Boolean {
        return commentCheckBox.isChecked
    }

    fun setImageFunctionEnabled(enabled: Boolean) {
        composerFunctionView.setImageFunctionEnable(enabled)
    }

    /**
     * visibility is a View constant such as View.GONE and is forwarded unchanged.
     */
    fun setImageFunctionVisible(visibility: Int) {
        composerFunctionView.setImageFunctionVisible(visibility)
    }

    fun setListVisibility(visibility: Int) {
        creationSelectView.visibility = visibility
    }

    /**
     * Stickers are loaded only from here, so the strip stays empty for a host that never calls
     * this. Call it after the view exists, because it binds to creationSelectView.
     */
    fun bindItemListener() {
        creationSelectView.setItemListener(object : PostAdapter.OnItemClickListener {
            override fun onModelClick(model: StickerModel2) {
                onStickerSelected(model)
            }
        })

        (presenter as StickerContract.StickerPresenter).loadStickers()
    }

    fun showCommentToggle() {
        // A tap anywhere on the row goes through performClick, so the checkbox toggles and runs
        // its own click handling as if it were tapped directly.
        commentView.visibility = View.VISIBLE
        commentView.setOnClickListener({
            commentCheckBox.performClick()
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
