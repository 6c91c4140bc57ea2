package com.lorrenia.quasato.magicad

/**
 * A magic ad row; LegoFactory compares it by its payload.
 */
class MagicAdDelegate {
    class MagicAdModel(@JvmField var payload: Any?)
}
