/*
 * Carries a decoration's active state, which is posted on RxBus after a server toggle succeeds.
 */
package com.lorrenia.quasato.user.level.reward

data class AvatarDecorationActivationEvent(
    val decorationId: Int,
    val isActive: Boolean
)
