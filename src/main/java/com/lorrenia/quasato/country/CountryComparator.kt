/*
 * Orders country names by their first character only. Names that start with a Latin letter from A
 * to Z, in either case, come before all other names. Within each group, names are ordered by their
 * upper-cased first character.
 */
package com.lorrenia.quasato.country

import java.util.Comparator

class CountryComparator : Comparator<String> {

    override fun compare(o1: String, o2: String): Int {
        return compareNames(o1, o2)
    }


    fun compareNames(o1: String, o2: String): Int {
        // An empty name throws at this index. Character.hashCode and the hash of a one-letter
        // String both equal the char value, so "A" gives 65.
        val name1CharCode = Character.valueOf(Character.toUpperCase(o1[0])).hashCode()
        val name2CharCode = Character.valueOf(Character.toUpperCase(o2[0])).hashCode()
        var name1IsEn = false
        var name2IsEn = false
        if (name1CharCode >= "A".hashCode() && name1CharCode <= "Z".hashCode()) {
            name1IsEn = true
        }
        if (name2CharCode >= "A".hashCode() && name2CharCode <= "Z".hashCode()) {
            name2IsEn = true
        }
        return if (name1IsEn == false && name2IsEn == true) {
            1
        } else if (name1IsEn == true && name2IsEn == false) {
            -1
        } else {
            // For example, "chile" against "Angola" gives 67 - 65 = 2, so Angola sorts first.
            // Names with the same first letter compare as equal.
            name1CharCode - name2CharCode
        }
    }
}
