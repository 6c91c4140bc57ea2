package com.lorrenia.quasato.magicad

/**
 * An ad item row; LegoFactory compares it by its payload.
 */
class AdItemDelegate {
    class AdItemModel(@JvmField var payload: Any?)
}
