/*
 * Declares ContentView2, a subtype of ContentView that adds no members.
 */
package com.lorrenia.quasato.detail.presenter

interface ContentView2 : ContentView
