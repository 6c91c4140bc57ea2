/*
 * Creates an ImageDelegate and an AddImageDelegate, in that order, gives each its optional
 * listener and passes each to a; a null listener leaves taps on that cell type ignored.
 */
package com.lorrenia.quasato.lofter.composer.image

import com.quavarex.lego.c_2

class ImageComposerAdapter(imageListener: ImageDelegate.ImageActionListener? = null,
                           addListener: AddImageDelegate.AddListener? = null) : c_2() {
    init {
        run {
            val imageDelegate = ImageDelegate()
            imageDelegate.listener = imageListener
            a(imageDelegate)
        }
        run {
            val addDelegate = AddImageDelegate()
            addDelegate.listener = addListener
            a(addDelegate)
        }
    }
}
