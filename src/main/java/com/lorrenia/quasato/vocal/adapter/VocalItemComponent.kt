package com.lorrenia.quasato.vocal.adapter

/**
 * A vocal item row; LegoFactory registers its Model, which has no field that the factory compares.
 */
class VocalItemComponent {
    class Model
}
