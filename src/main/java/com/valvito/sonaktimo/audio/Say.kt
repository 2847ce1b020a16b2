package com.valvito.sonaktimo.audio

/** One word, spoken. */
data class Say(val text: String, val lang: Lang)
