package com.lorrenia.live.module.emoji.ui.listener;

import android.view.View;

import com.lorrenia.live.module.emoji.bean.EmojiInfoEntity;

/**
 * An emoji of the emoji panel was tapped.
 */
public interface OnEmojiClickListener {
    void onEmojiClick(View view, EmojiInfoEntity emoji);
}
