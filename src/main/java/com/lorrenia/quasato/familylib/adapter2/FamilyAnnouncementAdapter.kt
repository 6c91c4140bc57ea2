/*
 * Binds a family announcement row and lets admins edit it in place. Binding picks admin or member
 * behavior and decides whether the row is visible. It lays the text out truncated to three lines
 * for family members or six otherwise, with a clickable suffix that expands to the full text. For
 * admins, a tap adds an edit fragment over the activity content. That fragment and any
 * unsaved-changes dialog both report to one listener, which saves through the API, then removes
 * the fragment, stores the new text on the bean and rebinds the same holder.
 */
package com.lorrenia.quasato.familylib.adapter2

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.quavarex.lego.ItemDelegate
import com.lorrenia.common.view.LoadingDialog
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.ext.countCodePoints
import com.lorrenia.framework.utils.keyboard.KeyboardUtils
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.familyinterface.bean.FamilyTrendAnnouncementBean
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.bean.FamilyCreateBean
import com.lorrenia.quasato.familylib.network.FamilyApiClient
import com.lorrenia.quasato.familylib.rank.AnnouncementHolder
import com.lorrenia.quasato.general.fragment.EditTextFragment
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.general.view.hashtag.HashTagUtils
import com.lorrenia.quasato.user.prompt.LoginPromptManager

class FamilyAnnouncementAdapter : ItemDelegate<FamilyTrendAnnouncementBean, AnnouncementHolder>() {

    override fun a(parent: ViewGroup): AnnouncementHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_family_anouncement_component, parent, false)
        return AnnouncementHolder(view)
    }

    override fun a(holder: AnnouncementHolder, model: FamilyTrendAnnouncementBean) {
        bindAnnouncement(holder, model)
    }

    private fun bindAnnouncement(holder: AnnouncementHolder, bean: FamilyTrendAnnouncementBean) {
        // Admins get the arrow, an edit prompt hint and a container that opens the editor on tap;
        // everyone else gets the no-announcement hint and a do-nothing listener.
        if (bean.isAdmin) {
            holder.ivAnnouncementArrow.visibility = View.VISIBLE
            holder.txtAnnouncement.hint = ResourceUtils.getString(R.string.family_announcement_hint)
            holder.lytAnnouncement.setOnClickListener {
                it.context.showEditDialog(bean,holder)
            }
        } else {
            holder.ivAnnouncementArrow.visibility = View.GONE
            holder.txtAnnouncement.hint = ResourceUtils.getString(R.string.family_no_announcement)
            // Setting the empty listener replaces an edit listener left on a recycled holder by an
            // earlier admin binding.
            holder.lytAnnouncement.setOnClickListener(EmptyClickListener)
        }

        // The tag holds the last text and membership that were laid out. With the same text and
        // membership, the layout is skipped, so a row the user expanded with "more" stays expanded
        // when it is rebound.
        val layoutKey = bean.announcement to bean.isInFamily
        val contentChanged = holder.txtAnnouncement.tag != layoutKey
        if (contentChanged) {
            holder.txtAnnouncement.tag = layoutKey
            if (bean.isInFamily) {
                // The width is the screen width minus 32 dp, so measuring does not depend on the
                // text view having been laid out yet.
                ellipsizeText(bean.announcement, ScreenUtils.getScreenWidth() - ResourceUtils.dpToPx(32), holder.txtAnnouncement, 3)
            } else {
                ellipsizeText(bean.announcement, ScreenUtils.getScreenWidth() - ResourceUtils.dpToPx(32), holder.txtAnnouncement, 6)
            }
        }
        // Non-admins see the row only when there is announcement text; admins always see it, even
        // when it is empty.
        if (!bean.isAdmin) {
            if (bean.announcement.isNullOrEmpty()) {
                holder.itemView.visibility = View.GONE
            } else {
                holder.itemView.visibility = View.VISIBLE
            }
        } else {
            holder.itemView.visibility = View.VISIBLE
        }
        holder.txtAnnouncement.apply {
            // Direction follows the app's RTL setting rather than being inferred from the text
            // itself.
            if (ResourceUtils.isRtl()) {
                textDirection = View.TEXT_DIRECTION_RTL
            } else {
                textDirection = View.TEXT_DIRECTION_LTR
            }
        }
    }

    private fun Context.showEditDialog(bean: FamilyTrendAnnouncementBean, holder: AnnouncementHolder) {
        // Nothing happens when the context does not resolve to an AppCompatActivity.
        val activity = ActivityUtils.findActivity(this)
        (activity as? AppCompatActivity)?.let { appCompatActivity ->
            val fragment =
                EditTextFragment.newInstance(ResourceUtils.getString(R.string.family_announcement), bean.announcement, ResourceUtils.getString(R.string.family_announcement_hint), 500)
            fragment.setOnEditListener(AnnouncementEditListener(fragment,appCompatActivity,bean,this,holder))
            appCompatActivity.supportFragmentManager.beginTransaction().apply {
                this.setCustomAnimations(R.anim.slide_left_enter, 0)
                // Added over the activity's content view rather than replacing it, so
                // removeEditFragment must take it out again.
                this.add(android.R.id.content, fragment, "name")
                this.commit()
            }
        }
    }

    /**
     * Shows a loading dialog for the request and hides it in onFinish. onNext runs only when data
     * arrives. Errors show a toast with the server message or a generic text, and the editor stays
     * open because only onNext removes it.
     */
    fun saveAnnouncement(
        content: String,
        bean: FamilyTrendAnnouncementBean,
        context: Context,
        onNext: () -> Unit
    ) {
        val loadingDialog = LoadingDialog(context)
        loadingDialog.showLoading()
        val callback = object : ApiSubscriber<EmptyResponse?>() {
            override fun onData(data: EmptyResponse?) {
                onNext()
            }

            override fun onFinish() {
                loadingDialog.hideLoading()
            }

            override fun showError(code: Int, message: String?) {
                (message ?: ResourceUtils.getString(R.string.common_server_error)).showToast()
            }

            override fun onNetworkError() {
                ResourceUtils.getString(R.string.network_error).showToast()
            }
        }
        // The request body carries only the new content.
        FamilyApiClient.API.modifyFamily(FamilyCreateBean(content = content)).compose(RxCache.passThroughTransformer()).subscribe(callback)
        LoginPromptManager.addDisposable(callback.disposable)
    }

    private fun showUnsavedDialog(context: Context, listener: DialogInterface.OnClickListener) {
        // One listener handles both buttons and tells them apart by the button id, so save leads
        // to confirmSave and back to removal. The dialog is shown only while the context is still
        // valid.
        DialogUtils.createConfirmDialog(context, null, context.getString(R.string.family_build_edit_not_saving), context.getString(R.string.save), listener, context.getString(R.string.back), listener, null)?.let {
            if (ActivityHelper.isContextValid(context)) {
                it.show()
            }
        }
    }

    private fun removeEditFragment(activity: AppCompatActivity, fragment: EditTextFragment?) {
        // Does nothing if the fragment is null or not added. After removal its listener is
        // cleared, so the fragment no longer refers to this listener, bean and holder.
        if (fragment != null && fragment.isAdded) {
            activity.supportFragmentManager.beginTransaction().apply {
                this.setCustomAnimations(0, R.anim.slide_right_exit)
                this.remove(fragment)
                this.commit()
            }
            fragment.setOnEditListener(null)
        }
    }

    /**
     * Fits originText into max_line lines at the given width. When the text overflows, it cuts the
     * last visible line short and appends ".." plus the "more" label, which is made clickable to
     * show the full text. Empty or short enough text is set unchanged.
     */
    fun ellipsizeText(originText: String, width: Int, textView: TextView, max_line: Int) {
        textView.highlightColor = Color.TRANSPARENT
        // Without LinkMovementMethod the ClickableSpan would get no taps; the transparent
        // highlight hides the press highlight.
        textView.movementMethod = LinkMovementMethod.getInstance()
        val paint = textView.paint
        val spanLabel = ResourceUtils.getString(R.string.more)
        if (originText.isEmpty()) {
            textView.text = originText
            return
        }
        // The suffix below is measured with the same paint, width and spacing, so both layouts
        // break lines alike.
        val layout = StaticLayout(originText, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0.0f, false)
        val lineCount = layout.lineCount
        if (lineCount <= max_line) {
            textView.text = originText
            return
        }
        val lastLineStart = layout.getLineStart(max_line - 1)
        val lineEnd = layout.getLineEnd(max_line - 1)

        val suffixLayout = StaticLayout("..$spanLabel", paint, width, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0.0f, false)
        // This is a character offset, not pixels: the number of suffix characters that fit on the
        // first line.
        val spanLayoutWidth = suffixLayout.getLineEnd(0)
        // Room taken from the end of the last visible line for the ".." + label suffix
        val ellipsize_offset = when (val counts = (lineEnd - lastLineStart) / spanLayoutWidth) {
            0 -> {
                1
            }
            1 -> {
                spanLayoutWidth
            }
            2 -> {
                spanLayoutWidth * 2
            }
            else -> {
                spanLayoutWidth * 3
            }
        }
        val ellipsize_end = lineEnd - ellipsize_offset
        // Walks forward one code point at a time until it passes ellipsize_end, then cuts at the
        // previous code-point boundary. The kept text never ends in half of a surrogate pair and
        // never goes past ellipsize_end.
        var offsetByCodePoints = 0
        try {
            while (true) {
                offsetByCodePoints++
                val newStart = (originText).offsetByCodePoints(0, offsetByCodePoints)
                if (newStart <= ellipsize_end) continue

                val newEnd = originText.offsetByCodePoints(0, offsetByCodePoints - 1)
                val spanText = SpannableStringBuilder(originText, 0, newEnd).append("..").append(spanLabel)
                // Only the label, not the dots, carries the clickable span.
                spanText.setSpan(ExpandTextSpan(textView, originText), spanText.length - spanLabel.length, spanText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                textView.text = spanText
                return
            }
        } catch (e: Exception) {
            textView.text = originText
            return
        }
    }

    private object EmptyClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
        }
    }

    /**
     * Tapping the label sets the captured full text on the view without touching its tag.
     */
    private class ExpandTextSpan(
        val view: TextView,
        val text: String
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            view.text = text
        }

        /**
         * Draws the label in the hashtag normal color, with no underline or shadow.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = HashTagUtils.STYLE_NORMAL
            ds.isUnderlineText = false
            ds.clearShadowLayer()
        }
    }

    /**
     * Inner so it can call the adapter's private save, remove and bind methods. One instance
     * listens to both the edit fragment and the unsaved-changes dialog.
     */
    private inner class AnnouncementEditListener(
        private val editFragment: EditTextFragment, private val activity: AppCompatActivity,
        private val bean: FamilyTrendAnnouncementBean, private val context: Context, private val holder: AnnouncementHolder
    ) : DialogInterface.OnClickListener, EditTextFragment.OnEditListener {

        override fun onResult(fragment: EditTextFragment, action: Int) {
            // The keyboard is hidden before any action is handled, including ignored ones.
            KeyboardUtils.hideKeyboard(activity)
            // Action 0 closes the editor directly when the text is unchanged and asks about
            // unsaved changes otherwise; action 1 saves; any other action does nothing.
            when (action) {
                (0) -> {
                    if (isChanged(fragment.text)) {
                        showUnsavedDialog(context, this)
                    } else {
                        removeEditFragment(activity, editFragment)
                    }
                }
                (1) -> confirmSave()
                else -> {

                }
            }
        }

        override fun onClick(dialog: DialogInterface, which: Int) {
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> confirmSave()
                DialogInterface.BUTTON_NEGATIVE -> removeEditFragment(activity, editFragment)
                else -> {
                }
            }
        }

        private fun confirmSave() {
            editFragment.apply {
                // A maxCount of 0 means no limit. Text over the limit, counted in code points, is
                // neither saved nor closed.
                if (maxCount == 0 || text.countCodePoints() <= maxCount) {
                    saveContent(text)
                }
            }
        }


        fun isChanged(content: String) = bean.announcement != content

        fun saveContent(content: String) {
            // Unchanged text sends no request, so the editor is not removed on this path.
            if (isChanged(content)) {
                saveAnnouncement(content, bean, activity) {
                    // The new text changes the holder's layout key, so rebinding lays the text out
                    // again.
                    removeEditFragment(activity, editFragment)
                    bean.announcement = content
                    bindAnnouncement(holder, bean)
                }
            }
        }
    }
}
