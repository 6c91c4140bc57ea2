/*
 * Carries the rule text; null or empty collapses the tip row.
 */
package com.lorrenia.quasato.trend.subpage.billboard

class RuleTipModel(val text: String?)
