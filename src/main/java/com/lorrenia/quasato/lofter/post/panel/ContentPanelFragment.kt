/*
 * Hosts a composer editor inside a fragment and relays the editor's typing events and content to
 * the host activity, which must implement ContentPanelListener. The activity is captured in
 * onAttach and told through onReady once the view exists; it then hands over a ComposerConfig
 * through setComposerManager, which attaches the modules to the layout and hooks a watcher and a
 * filter onto the text module found at index 1. The other public methods reach into that same
 * config: they insert text, topics or mentions into the text module, build a draft on
 * subscription, or set a background on the module at index 3, loading remote images on an IO
 * thread behind a blocking loading dialog.
 */
package com.lorrenia.quasato.lofter.post.panel

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.target.Target
import com.tencent.bugly.crashreport.CrashReport
import com.lorrenia.common.utils.ninepatch.NinePatchHelper
import com.lorrenia.common.view.LoadingDialog
import com.lorrenia.framework.App
import com.lorrenia.framework.fragment.BaseFragment2
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.lofter.composer.ComposerConfig
import com.lorrenia.quasato.lofter.composer.attachment.CompositeAttachment
import com.lorrenia.quasato.lofter.composer.picasso.PicassoAdapter
import com.lorrenia.quasato.lofter.composer.text.TextElementProvider
import com.lorrenia.quasato.lofter.composer.util.TextCounter
import com.lorrenia.quasato.lofter.post.adapter2.StickerAdapter.StickerModel2
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ContentPanelFragment : BaseFragment2() {

    private val panelContainer: LinearLayout by bindView(R.id.content_container)

    /**
     * Null until setComposerManager runs, so every method that reads it silently does nothing
     * before then.
     */
    private var composerConfig: ComposerConfig? = null

    /**
     * Set in onAttach and cleared in onDetach, so callbacks fired after detaching are dropped by
     * the safe calls.
     */
    private var listener: ContentPanelListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_picasso_content_panel, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onAttach has already run, so the host hears about readiness only once panelContainer can
        // be found in the inflated view; setComposerManager needs that view.
        listener?.onReady()
    }

    fun resetEditor() {
        (composerConfig?.getModule(1)
                as? TextElementProvider)?.requestFocus()
    }

    fun setComposerManager(composerManager: ComposerConfig) {
        this.composerConfig = composerManager
        // Modules are attached to the container first, so the lookups below work on a wired-up
        // editor.
        composerManager.attachTo(panelContainer)

        val textProvider = composerManager
                .getModule(1) as? TextElementProvider
        textProvider?.addTextWatcher(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Only a single character typed with nothing replaced counts; for example, typing
                // '#' at position 5 gives start 5, before 0, count 1 and subSequence(5, 6) is "#",
                // while pasting "#tag" (count 4) is ignored.
                if (before == 0 && count == 1) {
                    val char = s.subSequence(start, count + start).toString()
                    when (char) {
                        "#" -> listener?.onHashtagTyped()
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {
                // Reports the count from TextCounter for the whole text after each edit, not the
                // raw length of the Editable.
                listener?.onInputChanged(TextCounter.count(s))
            }
        })
        textProvider?.setFilter(object : InputFilter {
            override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
                // Returning "" drops the inserted text and returning null keeps it unchanged, so
                // only an insertion that is exactly "@" is swallowed and handed to onAtTyped
                // instead; "@bob" is left alone.
                if (source != null && source.isNotEmpty()) {
                    val text = source.toString()
                    when (text) {
                        "@" -> {
                            listener?.onAtTyped()
                            return ""
                        }
                    }
                }
                return null
            }
        })
        // The attachment comes from the arguments set in newInstance; it is applied only after the
        // watcher and filter are in place.
        composerManager.setAttachment(arguments?.getParcelable(KEY_ATTACHMENT))
    }

    fun draftObservable(): Observable<CompositeAttachment> {
        // fromCallable defers the work until subscription, and a missing config or a null draft is
        // emitted as an IllegalArgumentException error rather than thrown to the caller.
        return Observable.fromCallable {
            composerConfig?.getDraft() ?: throw IllegalArgumentException("draft from content panel is null")
        }
    }

    /**
     * 用于在editor中插入文字
     */
    fun insertText(text: String?){
        if (text != null){
            (composerConfig?.getModule(1)
                    as? TextElementProvider)?.appendText(text)
        }
    }

    /**
     * 用于添加话题
     */
    fun insertTopic(topicContent: String) {
        (composerConfig?.getModule(1)
                as? TextElementProvider)?.insertTopic(topicContent)
    }

    /**
     * 添加@的用户
     */
    fun insertMention(userId: String, userName: String) {
        (composerConfig?.getModule(1)
                as? TextElementProvider)?.insertMention(userId, userName)
    }

    private fun loadBackground(url: Uri) {
        val progressDialog = LoadingDialog(activity)
        progressDialog.setCancelable(false)
        progressDialog.show()
        // The dialog is shown before loading starts and is dismissed on both the success and the
        // error path, so the user stays blocked until the load either finishes or fails.
        addDisposable(Observable.just(url)
                .subscribeOn(Schedulers.io())
                .map {
                    // The blocking get() is allowed here because this map runs on the IO
                    // scheduler. It asks for full-size ARGB_8888 pixels without a hardware config,
                    // so the bitmap can be read when the nine-patch drawable is built.
                    ImageLoader2.with(CommonUtils.getContext())
                            .asBitmap()
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .disallowHardwareConfig()
                            .load(it)
                            .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get()
                }
                .map {
                    // 适配屏幕
                    val densityDpi = it.width * resources.displayMetrics.densityDpi
                    // Sets the density so the bitmap is drawn exactly as wide as the screen: width
                    // 540, densityDpi 480 and widthPixels 1080 give 540*480/1080 = 240, and 540 px
                    // at 240 dpi on a 480 dpi screen draws as 1080 px. The division is on
                    // integers.
                    it.density = densityDpi / resources.displayMetrics.widthPixels
                    NinePatchHelper.createDrawable(App.INSTANCE, it, null)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val picasso = composerConfig?.getModule(3)
                            as? PicassoAdapter
                    picasso?.setBackground(it)
                    progressDialog.dismiss()
                }, {
                    // Failures are reported to Bugly and otherwise swallowed, so the existing
                    // background stays in place.
                    CrashReport.postCatchedException(it)
                    progressDialog.dismiss()
                }))
    }

    fun setBackground(model: StickerModel2?) {
        // A null model skips this branch, because its index is null, and then does nothing
        // further, because its imageUrl is null as well.
        if (model?.index == "empty_model_index") {
            val picasso = composerConfig?.getModule(3)
                    as? PicassoAdapter
            picasso?.clearBackground()
        } else {
            val backgroundUrl = model?.imageUrl
            if (backgroundUrl != null) {
                // 判断是否为色值
                if (backgroundUrl.startsWith("#")) {
                    val picasso = composerConfig?.getModule(3)
                            as? PicassoAdapter
                    picasso?.setBackgroundColor(Color.parseColor(backgroundUrl))
                } else {
                    val uri = Uri.parse(backgroundUrl)
                    loadBackground(uri)
                }
            }
        }
    }

    companion object Factory {
        private const val KEY_ATTACHMENT = "composite_attachment"

        /**
         * The attachment is kept in the arguments so it survives the fragment being re-created,
         * and it is read back in setComposerManager.
         */
        fun newInstance(attachment: CompositeAttachment?): ContentPanelFragment {
            return ContentPanelFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_ATTACHMENT, attachment)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement the listener, or attaching fails at once.
        if (context is ContentPanelListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface ContentPanelListener {

        fun onReady()

        fun onInputChanged(count: Int)

        // # 输入
        fun onHashtagTyped()

        // @ 输入
        fun onAtTyped()
    }
}
