/*
 * Binds a content presenter to ContentView2 and reports that interface as its view class.
 */
package com.lorrenia.quasato.detail.presenter

abstract class ContentPresenter2 : ContentPresenter<ContentView2>() {
    override fun getViewClass(): Class<*> = ContentView2::class.java
}
