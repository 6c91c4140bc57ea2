package com.lorrenia.quasato.detail.presenter

/**
 * The content page of an image tweet, as ContentViewPresenter sees it.
 */
interface ContentListView : ContentView2
