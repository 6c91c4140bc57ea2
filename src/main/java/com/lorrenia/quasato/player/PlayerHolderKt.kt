/*
 * Keeps one process-wide DispatchingPlayer, built from App.INSTANCE, as a static field and a
 * getter.
 */
@file:JvmName("PlayerHolderKt")

package com.lorrenia.quasato.player

import com.lorrenia.framework.App

/**
 * 播放器的全局持有者
 */
@JvmField
val playerInstance = DispatchingPlayer(App.INSTANCE)
fun getPlayerInstance() = playerInstance
