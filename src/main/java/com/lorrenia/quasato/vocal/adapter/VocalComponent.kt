package com.lorrenia.quasato.vocal.adapter

/**
 * A vocal row; LegoFactory keys it by its value.
 */
class VocalComponent {
    class VocalModel(@JvmField var value: Any?)
}
