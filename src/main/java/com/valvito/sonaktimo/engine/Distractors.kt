package com.valvito.sonaktimo.engine

import com.valvito.sonaktimo.data.Card

/**
 * Builds the choices a forced-choice question shows alongside the right answer.
 *
 * The rule, in order of importance:
 *  1. Never the answer again.
 *  2. Never the same emoji as the answer.
 *  3. No two choices share a word or an emoji.
 *  4. Prefer visually/orthographically similar words.
 *  5. Fill out with the same set, then anything else.
 */
object Distractors {

    fun words(
        card: Card,
        pool: List<Card>,
        visuallySimilar: Map<String, List<String>>,
        n: Int = 2,
    ): List<Card> {
        val answerKey = card.kreyol.lowercase()
        val same = pool.filter { it.id != card.id && it.set == card.set && it.kreyol.lowercase() != answerKey }
        val sim = visuallySimilar[answerKey].orEmpty()
            .mapNotNull { w -> pool.firstOrNull { it.kreyol.lowercase() == w && it.id != card.id } }
        val rest = pool.filter { it.id != card.id }

        val out = LinkedHashMap<String, Card>()
        // Similar words come first, then the same set, then the whole pool; a card can appear in
        // several lists, so keying by id keeps its first place.
        for (c in sim + same + rest) {
            if (c.kreyol.lowercase() == answerKey || c.emoji == card.emoji) continue
            // Skip anything that would duplicate a word or emoji already chosen.
            if (out.values.any { it.kreyol.lowercase() == c.kreyol.lowercase() || it.emoji == c.emoji }) continue
            out.putIfAbsent(c.id, c)
            if (out.size >= n) break
        }
        // Returns fewer than n choices when the pool runs out of eligible cards.
        return out.values.toList()
    }

    fun letters(
        grapheme: String,
        teachingOrder: List<String>,
        confusions: Map<String, List<String>>,
        confusedWith: List<String> = emptyList(),
        n: Int = 2,
    ): List<String> {
        val ordered = confusions[grapheme].orEmpty() + confusedWith +
            teachingOrder.filter { it != grapheme }
        val out = LinkedHashSet<String>()
        for (x in ordered) {
            // Only graphemes in teachingOrder qualify, so a confusion outside it is dropped; the
            // set drops repeats.
            if (x != grapheme && x in teachingOrder) out.add(x)
            if (out.size >= n) break
        }
        return out.toList()
    }
}
