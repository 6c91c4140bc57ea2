/*
 * Carries a nullable label, null by default, settable only inside.
 */
package com.lorrenia.quasato.event

/**
 * 标题改变事件
 *
 */
class TitleEvent {

    var label: String? = null
        private set
}
