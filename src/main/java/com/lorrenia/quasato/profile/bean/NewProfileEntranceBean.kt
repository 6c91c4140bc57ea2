/*
 * Plain mutable holder pairing a source id, default 0, with an entrance name.
 */
package com.lorrenia.quasato.profile.bean

class NewProfileEntranceBean {
    var sourceId: Int = 0
    var entranceName: String = ""
}
