/*
 * Request body carrying the chosen country code, which may be null.
 */
package com.lorrenia.quasato.country

import com.google.gson.annotations.SerializedName

class CountryCodeRequest(
        @JvmField
        @SerializedName("country_code_diy")
        var diyCountryCode: String? = ""
)
