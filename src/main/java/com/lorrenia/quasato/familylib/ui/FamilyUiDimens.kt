/*
 * Holds the family cover size, 160 dp converted to pixels when first accessed.
 */
package com.lorrenia.quasato.familylib.ui

import com.lorrenia.framework.utils.ResourceUtils

object FamilyUiDimens {
    val coverSize: Int = ResourceUtils.dpToPx(160)
}
