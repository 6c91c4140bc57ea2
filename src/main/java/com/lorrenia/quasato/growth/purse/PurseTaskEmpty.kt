/*
 * Declares a class with no members, properties or behavior at all.
 */
package com.lorrenia.quasato.growth.purse

class PurseTaskEmpty
