/*
 * Callback type that RewardedAdImpl receives; it declares no members.
 */
package com.lorrenia.quasato.rewarded

interface RewardedAdCallback {
}
