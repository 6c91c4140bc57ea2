package com.lorrenia.quasato.familylib.bean

/** A row of the family task lists: a task card, or another kind of task item. */
open class FamilyTaskBaseBean
