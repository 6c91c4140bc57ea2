package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

/** Body that hides (or shows) the user's visits to other profiles. */
class VisitorHide(@SerializedName("visitor_hide") val hide: Boolean)
