package com.lorrenia.quasato.magicad

/**
 * A magic ad list row; LegoFactory registers its Model, which has no field that the factory compares.
 */
class MagicAdListComponent {
    class Model
}
