package com.lorrenia.quasato.ktv.bean

/**
 * A room's task information, handed whole to the task page (which reads its fields; that page is
 * not part of this build).
 */
class TaskInfoBean
