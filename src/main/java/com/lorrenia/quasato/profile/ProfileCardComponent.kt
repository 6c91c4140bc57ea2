package com.lorrenia.quasato.profile

/**
 * The profile card row; LegoFactory registers its Model, which has no field that the factory compares.
 */
class ProfileCardComponent {
    class Model
}
