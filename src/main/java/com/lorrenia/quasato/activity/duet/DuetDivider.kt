package com.lorrenia.quasato.activity.duet

/**
 * 这是Duet的列表分割线
 */
class DuetDivider()
