package com.lorrenia.chatlib.chat.adapter.cell

/**
 * What the page lets the text cells do beyond showing their text; the page hands none of its own.
 */
interface TextCellInteraction
