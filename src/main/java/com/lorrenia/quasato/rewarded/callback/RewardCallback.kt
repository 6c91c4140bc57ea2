/*
 * Declares an empty interface, so implementers supply no methods.
 */
package com.lorrenia.quasato.rewarded.callback

interface RewardCallback
