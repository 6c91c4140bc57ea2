package com.lorrenia.recorder.recorderlib.helper

/**
 * The shortest takes that the record page lets a singer finish, in seconds.
 */
object RecordTimeLimits {

    /** A free-style duet invite: the part that the invited singer joins must be this long. */
    private const val FREE_STYLE_CHORUS_INVITE_MIN_SECONDS = 15

    /** A hook (the short highlight of a song). */
    private const val SOLO_HOOK_MIN_SECONDS = 10

    /** Every other take. */
    private const val DEFAULT_MIN_SECONDS = 30

    @JvmStatic
    fun freeStyleChorusInviteMinTimes(): Int = FREE_STYLE_CHORUS_INVITE_MIN_SECONDS

    @JvmStatic
    fun soloHookRecordMinTimes(): Int = SOLO_HOOK_MIN_SECONDS

    @JvmStatic
    fun defaultRecordMinTimes(): Int = DEFAULT_MIN_SECONDS
}
