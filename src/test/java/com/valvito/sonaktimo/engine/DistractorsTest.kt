package com.valvito.sonaktimo.engine

import com.valvito.sonaktimo.data.Card
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Checks how wrong choices are picked for word questions and for letter questions.
 */
class DistractorsTest {
    /**
     * Only id, Kreyòl text, emoji and set vary between test cards; every other Card field is blank
     * or fixed.
     */
    private fun card(id: String, kreyol: String, emoji: String, set: String = "A") = Card(id, "word", set, "u",
        kreyol, "", title = "", emoji = emoji, color = "", highlight = "", blend = "", hint = "", useItKr = "",
        useItEn = "", source = "")

    @Test fun wordsSkipTheAnswerItsEmojiAndRepeatsAndPutSimilarFirst() {
        val answer = card("ans", "chat", "🐱")
        val pool = listOf(answer, card("case", "Chat", "🐈"), card("emoji", "mimi", "🐱"), card("dog", "chen", "🐶"),
            card("word", "chen", "🐕"), card("pup", "ti chen", "🐶"), card("other", "bèf", "🐄", "B"),
            card("hen", "poul", "🐔"), card("goat", "kabrit", "🐐", "B"))
        val sim = mapOf("chat" to listOf("kabrit"))
        // The answer, "Chat" (same word in another case), "mimi" (same emoji), the second "chen"
        // and "ti chen" (emoji already used by dog) are all skipped; the similar kabrit comes
        // first, and "other", though earlier in the pool, comes after hen.
        assertEquals(listOf("goat", "dog", "hen"), Distractors.words(answer, pool, sim, 3).map { it.id })
        // Asking for nine yields only the four cards that pass, with no padding.
        assertEquals(listOf("goat", "dog", "hen", "other"), Distractors.words(answer, pool, sim, 9).map { it.id })
    }

    @Test fun lettersComeOnlyFromTheTeachingOrder() {
        val order = listOf("a", "e", "è", "o", "ou")
        // "x" is listed as similar but is not in the teaching order, so it never appears; after
        // the similar è comes ou from the fourth argument's list, then a from the order.
        assertEquals(listOf("è", "ou", "a"),
            Distractors.letters("e", order, mapOf("e" to listOf("è", "x")), listOf("e", "ou", "è"), 3))
    }
}
