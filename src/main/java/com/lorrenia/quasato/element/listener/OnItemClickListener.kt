package com.lorrenia.quasato.element.listener

import com.lorrenia.quasato.element.image.ElementItemClickListener

/**
 * The item click of an element, under the name that the audio rows use.
 */
interface OnItemClickListener : ElementItemClickListener
