package com.lorrenia.chatlib.chat.adapter.common

/**
 * What the page lets all chat cells do beyond showing their message; the page hands none of its own.
 */
interface CellInteraction
