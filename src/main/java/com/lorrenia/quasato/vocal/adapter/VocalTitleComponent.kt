package com.lorrenia.quasato.vocal.adapter

/**
 * A title row of the vocal list; LegoFactory registers its Model and keys a VocalTitleModel by its value.
 */
class VocalTitleComponent {
    class Model

    class VocalTitleModel(@JvmField var value: Any?)
}
