package com.lorrenia.livelib.room.pk

/**
 * The PK notice types that each PK session takes (the manager hands a notice to the sessions of the
 * room's role whose set holds its type): a host's sessions take the PK's end (4), scores (5),
 * punishment (6), match (7) and their own match result (9); a viewer's also takes the rank
 * update (8).
 */
object PkUidProvider {
    private val hostTypes = hashSetOf(4, 5, 6, 7, 9)
    private val viewerTypes = hashSetOf(4, 5, 6, 7, 8, 9)

    /** The random PK host's session. */
    fun selectedUids(): HashSet<Int> = hostTypes

    /** The inviting host's session. */
    fun scoreUids(): HashSet<Int> = hostTypes

    /** The viewers' session. */
    fun memberUids(): HashSet<Int> = viewerTypes
}
