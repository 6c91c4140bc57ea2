package com.lorrenia.quasato.sing.contract

import com.lorrenia.framework.fragment.mvp.MvpView

/**
 * The artists sorted by letter (`subpage2/SingerSortFragment`): their rows under letter headers,
 * the letters of its side bar, or why there are none.
 */
interface SingerSortView : MvpView {
    fun showItems(dataList: List<Any>)

    /** The letters of the side bar and the position of each letter's header. */
    fun showLetters(letters: List<String>, slideBarLetters: HashMap<String, Int>)

    fun showEmpty()

    fun showError(responseCode: Int, errorMessage: String?)

    fun showNetworkError()

    /** The load ended, whatever it gave. */
    fun showLoadingComplete() {}
}
