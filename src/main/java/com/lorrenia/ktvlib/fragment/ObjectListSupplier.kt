package com.lorrenia.ktvlib.fragment

/**
 * A function object that returns a new ArrayList<Any> with initial capacity 8 on every call.
 */
internal object ObjectListSupplier : () -> ArrayList<Any> {
    override fun invoke(): ArrayList<Any> = createList()

    fun createList() = ArrayList<Any>(8)
}
