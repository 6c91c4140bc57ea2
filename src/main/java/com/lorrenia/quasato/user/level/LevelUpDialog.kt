/*
 * A dialog that announces a level-up and shows the level number, a description, a round avatar and
 * one action button. Callers chain the setters first, and then show the dialog. The first onCreate
 * copies the stored values into the views through bindData. The close icon only dismisses the
 * dialog. The action button opens the stored URL through UrlRouter and then dismisses.
 */
package com.lorrenia.quasato.user.level

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.user.R

class LevelUpDialog(context: Context) : androidx.appcompat.app.AppCompatDialog(context, R.style.TranslucentDialog) {
    private val levelNumView by bindView<TextView>(R.id.tv_level)
    private val tvDesc by bindView<TextView>(R.id.tv_desc)
    private val tvAction by bindView<Button>(R.id.tv_action)
    private val ivAvatar by bindView<ImageView>(R.id.iv_avatar)
    private val tvClose by bindView<ImageView>(R.id.iv_close)
    /**
     * Stored here by the setters and read only in bindData, so a value set after the dialog has
     * been created does not reach the views.
     */
    private var level = 0
    private var actionUrl = ""
    private var description = ""
    private var actionText = ""
    /**
     * Passed unchanged to the image loader, null included; the placeholder drawable is also set as
     * the error image.
     */
    private var imageUrl: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_user_level_up_by_publish)
        bindData()
    }

    private fun bindData() {
        tvClose.setOnClickListener {
            dismiss()
        }
        // The URL is read when the button is tapped, not when it is bound, so it holds whatever
        // the last setActionUrl call set.
        tvAction.setOnClickListener {
            UrlRouter.openUrlForResult(context, actionUrl)
            dismiss()
        }
        tvAction.text = actionText
        tvDesc.text = description

        // The prefix string is joined with the number, so level 5 shows the prefix followed by
        // "5".
        levelNumView.text = context?.getString(R.string.user_level_prefix) + level

        ImageLoader2.with(context)
            .load(imageUrl)
            .placeholder(R.drawable.singer_place_holder)
            .error(R.drawable.singer_place_holder)
            .transform(com.bumptech.glide.load.resource.bitmap.CircleCrop())
            .into(ivAvatar)
    }

    /**
     * A null description is stored as an empty string, so the TextView never receives null;
     * setActionText and setActionUrl do the same.
     */
    fun setDescription(description: String?): LevelUpDialog {
        this.description = description ?: ""
        return this
    }

    fun setImageUrl(url: String?): LevelUpDialog {
        this.imageUrl = url
        return this
    }

    fun setActionText(actionText: String?): LevelUpDialog {
        this.actionText = actionText ?: ""
        return this
    }

    fun setLevel(level: Int): LevelUpDialog {
        this.level = level
        return this
    }

    fun setActionUrl(actionUrl: String?): LevelUpDialog {
        this.actionUrl = actionUrl ?: ""
        return this
    }
}
