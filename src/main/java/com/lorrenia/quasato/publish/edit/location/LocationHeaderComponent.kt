package com.lorrenia.quasato.publish.edit.location

/**
 * The location list's header row; LegoFactory registers its Model, which has no field that the factory compares.
 */
class LocationHeaderComponent {
    class Model
}
