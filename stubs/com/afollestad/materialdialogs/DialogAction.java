/*
 * Stand-in for material-dialogs (com.afollestad.material-dialogs:core 0.9.x), whose served AAR
 * needs the old Android support libraries: the button a dialog callback is for.
 */
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
