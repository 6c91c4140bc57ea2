package com.lorrenia.framework.utils

/**
 * The regions that the app treats apart, as sets of ISO 3166 country codes (upper case).
 */
object CountryCodes {

    val southAsiaCodes: Set<String> = setOf("IN", "PK", "BD", "LK", "NP", "BT", "MV", "AF")

    val middleEastCodes: Set<String> = setOf("AE", "SA", "QA", "KW", "BH", "OM", "YE", "IQ", "IR",
            "JO", "LB", "SY", "IL", "PS", "TR", "EG")

    val southeastAsiaCodes: Set<String> = setOf("ID", "MY", "SG", "TH", "VN", "PH", "MM", "KH", "LA",
            "BN", "TL")
}
