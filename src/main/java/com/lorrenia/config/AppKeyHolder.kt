package com.lorrenia.config

/**
 * The app's ids at the outside services it signs in with. This build is registered with none of
 * them: an id is empty, and the service's sign-in page refuses it.
 */
object AppKeyHolder {

    /** The OAuth client id at Instagram. */
    val instagramClientId: String = ""
}
