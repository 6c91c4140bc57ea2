package com.quasato.lorrenia.capturelib.group.utils

/**
 * Whether group-template captures (shooting inside a downloaded video template) can be offered.
 * Laying the camera into a template is the native video engine's work, which this build does not
 * have (its video SDK is a stand-in), so no device here supports templates: every check answers
 * false and the app hides the template entries.
 */
object TemplateValidator {

    /** Whether this device can shoot in group templates. */
    @JvmStatic
    fun isSupported(): Boolean = false

    /** Whether group-template capture may be offered (entries, downloads). */
    @JvmStatic
    fun isValid(): Boolean = isSupported()

    /** Whether a template of this version can be used. */
    @JvmStatic
    fun isValid(version: String?): Boolean = isSupported() && !version.isNullOrEmpty()

    /** Whether a template download may start. */
    @JvmStatic
    fun validate(): Boolean = isSupported()

    /** Whether the template post entry may be shown. */
    @JvmStatic
    fun isAllowed(): Boolean = isSupported()
}
