/*
 * Writes a checkbox toggle back into the comment model stored in the row view's R.id.key_model
 * tag, then passes that model to the history callback.
 */
package com.lorrenia.ktvlib.comment

import android.view.View
import android.widget.CompoundButton
import com.lorrenia.ktvlib.HistoryCallback
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.general.view.InterceptableCheckBox

internal class CheckChangedListener(private val view: View, private val box: InterceptableCheckBox, private val listener: HistoryCallback) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        val model = view.getTag(R.id.key_model)
        // With no model in the tag, the toggle is neither stored nor reported.
        model?.let {
            val messageCommentModel = it as MessageCommentComponent.MessageCommentModel
            messageCommentModel.selected = isChecked
            box.isChecked = messageCommentModel.selected
            listener.onModelSelected(messageCommentModel)
        }
    }
}
