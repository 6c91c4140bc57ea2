package com.lorrenia.quasato.message.model.visitor

/**
 * The head row of the visitors page: the line about the user's visitors.
 */
class VisitorHeadModel(@JvmField var content: CharSequence? = null)
