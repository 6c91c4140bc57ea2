package com.lorrenia.quasato.magicad

/**
 * An ad list row; LegoFactory keys it by its value.
 */
class AdListComponent {
    class AdListModel(@JvmField var value: Any?)
}
