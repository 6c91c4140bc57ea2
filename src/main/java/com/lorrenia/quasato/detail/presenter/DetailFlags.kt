package com.lorrenia.quasato.detail.presenter

// cleared once the first recommend list has been shown
var autoPlay = true
