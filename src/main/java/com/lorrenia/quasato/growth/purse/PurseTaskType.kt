/*
 * Names each kind of cash task; PurseTaskEvent carries one of these values as its task.
 */
package com.lorrenia.quasato.growth.purse

enum class PurseTaskType {
    Register,
    RegisterSelf,
    InviteNumber,
    InviteNew,
    PushOpen,
    SingOnce,
    WatchOnce,
    KtvStay30S,
    CommentOnce,
    ShareOnce,
    Listen1Min,
    Listen3Min,
    Listen10Min,
    Listen20Min,
    UserLevelUp3,
    UserLevelUp10,
    UserLevelUp20
}
