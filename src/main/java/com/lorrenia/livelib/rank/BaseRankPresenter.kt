package com.lorrenia.livelib.rank

import com.lorrenia.framework.fragment.mvp.BasePresenter
import java.lang.reflect.ParameterizedType

/**
 * Loads a ranking page by page for a view of type V.
 */
abstract class BaseRankPresenter<V : RankView> : BasePresenter<V>() {

    /** Loads the first page again, in place of the list so far. */
    abstract fun refresh()

    /** Loads the page after the last one. */
    abstract fun loadMore()

    /** V as the subclass binds it (a detached view is a proxy of it). */
    override fun getViewClass(): Class<*> {
        var type: Class<*> = javaClass
        while (type.superclass != BaseRankPresenter::class.java) {
            type = type.superclass
        }
        return (type.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
    }
}
