/*
 * Header row item that toPageResponse places above the recommend and digitalStar sections.
 */
package com.lorrenia.quasato.activity.duet

class SectionTitle(val title: String)
