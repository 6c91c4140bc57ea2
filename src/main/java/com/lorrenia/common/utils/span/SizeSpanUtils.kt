@file:JvmName("SizeSpanUtils")

package com.lorrenia.common.utils.span

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan

/**
 * 创建文字大小的spannable
 * @params start 开始的精度 前闭
 * @params end 结束的精度 后开
 * @params str 原字符串
 * @params size 字号
 */
fun createSizeSpannable(start: Int, end: Int, str: String, size: Int): SpannableString =
        SpannableString(str).apply {
            // AbsoluteSizeSpan(Int) takes pixels, not sp.
            val sizeSpan = AbsoluteSizeSpan(size)
            // Exclusive at both ends, so text inserted at either edge later does not take this
            // size.
            this.setSpan(sizeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
