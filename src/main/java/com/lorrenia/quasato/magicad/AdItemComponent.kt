package com.lorrenia.quasato.magicad

/**
 * An ad item row; LegoFactory keys it by its value.
 */
class AdItemComponent {
    class AdItemModel(@JvmField var value: Any?)
}
