package com.valvito.sonaktimo.engine

/**
 * Each card climbs six rungs as it is learned; the rungs open to it
 * depend on its Leitner box.
 */
object Ladder {
    /** The rungs a card may appear at given its Leitner box. */
    fun rungsFor(box: Int, mastered: Boolean): List<Rung> = when {
        mastered -> listOf(Rung.MIX)
        box <= 0 -> listOf(Rung.RECOGNIZE, Rung.LISTEN)
        box <= 2 -> listOf(Rung.RECOGNIZE, Rung.LISTEN, Rung.RECALL)
        box == 3 -> listOf(Rung.RECALL, Rung.BUILD, Rung.ANSWER)
        else -> listOf(Rung.MIX)
    }

    // Proper nouns that keep their capitals inside a sentence.
    private val NAMES = setOf("", "Grann", "Papa", "Manman", "Ayiti")

    /** Word-tile tokens for a sentence: split, trimmed, blanks dropped,
     *  ordinary words lowercased (names kept as-is). */
    fun tokens(sentence: String): List<String> = sentence.split(' ')
        .map { it.trim().trimEnd('.', ',', '!', '?', ';', ':', '"', '“', '”').trimStart('.', ',', '!', '?', ';', ':', '"', '“', '”') }
        .filter { it.isNotEmpty() }
        .map { if (it in NAMES) it else it.lowercase() }
}
