package com.lorrenia.quasato.user.model

import com.google.gson.annotations.SerializedName

/** Body that sets the user's nv type. */
class NvTypeRequestModel(@SerializedName("nv_type") val nvType: Int)
