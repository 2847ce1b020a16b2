package com.valvito.sonaktimo.audio

import java.text.Normalizer

/** Normalizes text into a lookup key: NFC, lower case, punctuation dropped, single spaces. */
object KreyolKey {
    private val PUNCT = Regex("""[.,!?;:¿¡•…"“”()\-–—]|_+""")
    private val WS = Regex("""\s+""")
    /**
     * "Bonjou, zanmi!" becomes "bonjou zanmi"; apostrophes are kept.
     */
    fun of(text: String): String =
        Normalizer.normalize(text, Normalizer.Form.NFC)
            .lowercase()
            .replace(PUNCT, " ")
            .split(WS).filter { it.isNotEmpty() }
            .joinToString(" ")
}
