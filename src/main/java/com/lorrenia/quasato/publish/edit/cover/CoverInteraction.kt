/*
 * Callback for pick-photo taps, carrying a flag that the view supplies.
 */
package com.lorrenia.quasato.publish.edit.cover

interface CoverInteraction {

    fun onPickPhotoClicked(backToOldCover: Boolean)

}
