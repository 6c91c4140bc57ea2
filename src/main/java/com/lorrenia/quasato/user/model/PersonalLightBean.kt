package com.lorrenia.quasato.user.model

/** One light beside a user name: its weight (order), its kind and what it shows. */
class PersonalLightBean(val weight: Int?, val type: Int, val obj: Any?)
