/*
 * Caps an EditText at maxLength characters: when a change makes it longer, the text is cut to its
 * first maxLength characters, the cursor is clamped to the new end and the optional callback runs.
 */
package com.lorrenia.quasato.general.comment.limit;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 限制输入框输入的最大字数的监听器
 */
public class LengthLimitWatcher implements TextWatcher {
    private int maxLength = 0;
    private EditText editText = null;
    private Runnable callback;

    public LengthLimitWatcher(int maxLengthValue, EditText editTextValue, Runnable callback) {
        maxLength = maxLengthValue;
        editText = editTextValue;
        this.callback = callback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the field itself rather than s, so the check sees the EditText's current content.
        Editable editable = editText.getText();
        int len = editable.length();
        if (len > maxLength) {
            int selEndIndex = Selection.getSelectionEnd(editable);
            String text = editable.toString();
            //截取新字符串
            String newStr = text.substring(0, maxLength);
            editText.setText(newStr);
            // setText replaces the content, so the Editable is fetched again before the cursor is
            // placed on it.
            editable = editText.getText();

            //新字符串的长度
            int newLen = editable.length();
            //旧光标位置超过字符串长度
            if (selEndIndex > newLen) {
                // Example: maxLength 10 and a paste leaving 14 characters with the cursor at 14
                // cuts the text to 10 and moves the cursor to 10.
                selEndIndex = editable.length();
            }
            //设置新光标所在的位置
            Selection.setSelection(editable, selEndIndex);
            if (callback != null) {
                callback.run();
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
