/*
 * Singleton guide sequence that reads one integer resource into a private field when first
 * initialized.
 */
package com.lorrenia.quasato.sing.guide

import com.lorrenia.common.guide.GuideSequence
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R

object SingerGuide : GuideSequence() {
  private val guideMidSingId = ResourceUtils.getInteger(R.integer.guide_mid_sing)
}
