package com.lorrenia.quasato.message.component

/**
 * The title row above the people-you-may-know list of the messages; LegoFactory compares it by title and subtitle.
 */
class PymkTitleComponent {
    class PymkTitleModel(@JvmField var title: String?, @JvmField var subtitle: String?)
}
