package com.lorrenia.quasato.task.bean

/**
 * One award of a task point's award box, as AwardsBean lists them (no page of this tree reads its
 * fields).
 */
class AwardBean
