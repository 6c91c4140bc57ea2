/*
 * Names the reward sources, each with a fixed lowercase string key.
 */
package com.lorrenia.quasato.rewarded

enum class RewardType(val key:String) {
    CHECK_IN("check_in"),

    DAILY_TASK("daily_task"),

    NOTIFICATION_VISITOR("notification_visitor"),

    MULTI_TASK("multi_task"),

    SING_WINDOW("sing_window")
}
