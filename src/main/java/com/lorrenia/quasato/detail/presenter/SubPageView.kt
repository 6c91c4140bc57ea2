/*
 * Declares SubPageView, a subtype of ContentView2 that adds no members.
 */
package com.lorrenia.quasato.detail.presenter

interface SubPageView : ContentView2
