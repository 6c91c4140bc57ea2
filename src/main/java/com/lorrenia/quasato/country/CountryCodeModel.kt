/*
 * Gson body of the country lookup; field defaults stay when the JSON omits a key.
 */
package com.lorrenia.quasato.country

import com.google.gson.annotations.SerializedName

class CountryCodeModel {
    @JvmField
    @SerializedName("country_code_local")
    var localCountryCode: String? = ""

    @JvmField
    @SerializedName("country_code_diy")
    var diyCountryCode = ""

    @JvmField
    @SerializedName("can_change_country")
    var canChangeCountry = true
}
