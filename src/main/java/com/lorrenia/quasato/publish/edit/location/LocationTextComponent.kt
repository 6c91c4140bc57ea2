package com.lorrenia.quasato.publish.edit.location

/**
 * A text row of the location list; LegoFactory keys it by its text.
 */
class LocationTextComponent {
    class Model(@JvmField var text: String?)
}
