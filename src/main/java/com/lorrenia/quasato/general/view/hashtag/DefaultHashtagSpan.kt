package com.lorrenia.quasato.general.view.hashtag

/**
 * HashtagSpan 的默認實現
 * @param text Span的文本描述
 * @param listener 點擊回調
 *
 * @see HashtagSpan
 * */
class DefaultHashtagSpan(text: String, listener: HashtagSpan.HashtagClickListener?, normalColor: Int, selectedColor: Int) : HashtagSpan(text, listener, normalColor, selectedColor)
