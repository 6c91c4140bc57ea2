/*
 * Open implementation of RewardedAdCallback with no members, which can be subclassed or passed as
 * it is.
 */
package com.lorrenia.quasato.rewarded

open class RewardedAdCallbackAdapter : RewardedAdCallback {
}
