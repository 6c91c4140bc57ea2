package com.lorrenia.quasato.share

/**
 * The share page's "better than ...% of the singers" figure for each grade that has an icon.
 */
object ShareGradeTips {

    fun gradeAPlusPlusTip(): String = "99%"

    fun gradeAPlusTip(): String = "95%"

    fun gradeATip(): String = "90%"
}
