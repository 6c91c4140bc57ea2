/*
 * Pairs a nullable title with a nullable star; both fields are private.
 */
package com.lorrenia.quasato.playdetail.event

import com.lorrenia.quasato.general.bean.Recordings

class StarSelection(private var title: String?, private var star: Recordings.StarBean?)
