/*
 * Wraps the composer's rich text editor and the current user's avatar, inflated into a
 * RelativeLayout. setData fills the editor asynchronously through one Rx subscription. That
 * subscription is disposed before each new load and on detach, so only the latest load moves the
 * cursor. The other methods edit the text in place, and TextElementProvider reads it back through
 * getSpannableText.
 */
package com.lorrenia.quasato.lofter.composer.text

import android.content.Context
import android.text.InputFilter
import android.text.Spannable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.moveCursorToEnd
import com.lorrenia.framework.utils.keyboard.KeyboardUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.view.RichEditText
import com.lorrenia.quasato.general.view.RichTextUtils
import com.lorrenia.quasato.general.view.hashtag.HashTagUtils
import com.lorrenia.quasato.lofter.composer.base.ComposerItemView
import com.lorrenia.quasato.user.UserManager
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver

class TextElementView
@JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attributeSet, defStyleAttr), ComposerItemView<TextData> {


    val type: Int
        get() = 1

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_text_element_view, this, true)
    }

    val avatarView: AvatarView by bindView(R.id.avatar_view)
    val richEditText: RichEditText by bindView(R.id.writing_edit_view)
    private var subscription: Disposable? = null

    override fun setData(data: TextData?) {
        if (data != null) {
            // A null hint leaves any hint set earlier in place.
            if (data.hint != null) {
                richEditText.hint = data.hint
            }
            if (data.text != null) {
                // Disposing first stops an earlier, slower load from finishing after this one.
                disposeSubscription()
                subscription = HashTagUtils.setHashTagTextAsync(data.text, richEditText)
                        .subscribeWith(object : DisposableObserver<CharSequence>() {
                            // Each emitted text moves the cursor to the end, so typing continues
                            // after the loaded content. Completion and errors are ignored.
                            override fun onNext(text: CharSequence) {
                                richEditText.moveCursorToEnd()
                            }

                            override fun onComplete() {
                            }

                            override fun onError(e: Throwable) {
                            }

                        })
            }
        }
    }

    fun addTextWatcher(textWatcher: TextWatcher) {
        richEditText.addTextChangedListener(textWatcher)
    }

    fun setFilters(filter: InputFilter?) {
        richEditText.addInputFilter(filter)
    }

    fun appendText(text: String?) {
        if (text != null) {
            richEditText.append(text)
            // Puts the caret after the appended text. A null Editable gives position 0.
            richEditText.setSelection(richEditText.text?.length ?: 0)
        }
    }

    fun setMinTextViewHeight(height: Int) {
        richEditText.setMinHeight(height)
    }

    fun insertTopic(topicContent: String) {
        RichTextUtils.insertTopic(richEditText, topicContent)
    }

    fun insertMention(userId: String, userName: String) {
        // RichTextUtils takes the name before the id, the reverse of this method's parameter
        // order.
        RichTextUtils.insertMention(richEditText, userName, userId)
    }

    fun getSpannableText(): Spannable? {
        return richEditText.text
    }

    fun requestFocusDelayed(delay: Long) {
        // A Runnable posted on the editor shows the keyboard after delay milliseconds.
        richEditText.postDelayed({
            KeyboardUtils.showKeyboard(richEditText)
        }, delay)
    }

    override fun onDetachedFromWindow() {
        // Disposing here ends a pending async load before the view leaves the window.
        disposeSubscription()
        super.onDetachedFromWindow()
    }

    private fun disposeSubscription() {
        subscription?.let {
            it.dispose()
            subscription = null
        }
    }

    // Reloads the current user's avatar, passing null when there is no current user, and makes the
    // editor focusable by touch and by key.
    override fun clear() {
        avatarView.load(UserManager.getCurrentUser()?.avatar)
        richEditText.isFocusable = true
        richEditText.isFocusableInTouchMode = true
    }
}
