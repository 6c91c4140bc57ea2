package com.lorrenia.quasato.magicad

/**
 * A magic ad item; LegoFactory compares it by its payload.
 */
class MagicAdItemComponent {
    class MagicAdItem(@JvmField var payload: Any?)
}
