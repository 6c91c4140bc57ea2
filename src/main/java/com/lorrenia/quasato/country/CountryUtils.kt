package com.lorrenia.quasato.country

import android.content.Context
import java.util.Locale

/**
 * Country names, in the language of the device, by ISO 3166 two-letter code.
 */
object CountryUtils {

    /** Every country the system knows, code to name. */
    @JvmStatic
    fun getCountryMap(context: Context): Map<String, String> {
        val locale = context.resources.configuration.locale ?: Locale.getDefault()
        return Locale.getISOCountries().associateWith { Locale("", it).getDisplayCountry(locale) }
    }

    /** The name of [code] in [map]; the code itself when the map has no name for it. */
    @JvmStatic
    fun getCountryName(map: Map<String, String>, code: String?): String {
        if (code.isNullOrEmpty()) {
            return ""
        }
        return map[code.uppercase(Locale.ROOT)] ?: code
    }

    /** The name of [code] in the device's language; empty for an empty or unknown code. */
    @JvmStatic
    fun getName(code: String?): String {
        if (code.isNullOrEmpty()) {
            return ""
        }
        val upper = code.uppercase(Locale.ROOT)
        if (upper !in Locale.getISOCountries()) {
            return ""
        }
        return Locale("", upper).displayCountry
    }
}
