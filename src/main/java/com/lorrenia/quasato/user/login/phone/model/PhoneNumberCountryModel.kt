package com.lorrenia.quasato.user.login.phone.model

import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

/**
 * A country of the phone page's country picker: its name in the device's language, its flag (the
 * regional indicator letters of its ISO code) and its dialing code.
 */
class PhoneNumberCountryModel(val region: String, val code: Int) {

    val name: String = Locale("", region).displayCountry

    val countryCodeEmoji: String = region.uppercase(Locale.ROOT)
        .map { String(Character.toChars(0x1F1E6 + (it - 'A'))) }.joinToString("")

    companion object {

        /** Every country that has a dialing code, by name. */
        fun all(): List<PhoneNumberCountryModel> {
            val util = PhoneNumberUtil.getInstance()
            return util.supportedRegions.map { PhoneNumberCountryModel(it, util.getCountryCodeForRegion(it)) }
                .sortedBy { it.name }
        }

        /** The country of the device's region, else the first of [all]. */
        fun ofDevice(countries: List<PhoneNumberCountryModel>): PhoneNumberCountryModel =
            countries.firstOrNull { it.region == Locale.getDefault().country } ?: countries.first()
    }
}
