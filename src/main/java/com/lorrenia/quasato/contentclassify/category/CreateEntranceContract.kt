package com.lorrenia.quasato.contentclassify.category

import com.lorrenia.framework.fragment.mvp.MvpView

/**
 * The sheet of create entrances; it shows the items it is given, so its presenter sends it nothing.
 */
interface CreateEntranceContract : MvpView
