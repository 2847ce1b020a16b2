/*
 * Checks StoryVocab against content parsed from the shipped assets file: how a story's vocabulary
 * words are matched to cards, glosses and spoken text, and which word a timed position falls on.
 */
package com.valvito.sonaktimo.ui.screens

import com.valvito.sonaktimo.data.Content
import com.valvito.sonaktimo.data.Story
import com.valvito.sonaktimo.engine.StoryVocab
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File

class StoryRulesTest {
    /**
     * The path is relative, so the test must run with the module folder as its working directory.
     */
    private val c = Content.parse(File("src/main/assets/content.json").readText())

    @Test fun vocabLookupOrder() {
        // Unlinked look-alikes listed before the shipped cards.
        val other = c.card("l1-food-dlo").copy(id = "x-dlo", english = "other")
        val word = c.card("cat-food").copy(id = "x-manje", type = "word")
        val content = c.copy(cards = listOf(other, word) + c.cards)
        val s = Story(
            "s", "t", vocab = listOf("dlo", "Manje", "Sali tasyon", "zandolit", "Ti mo!", "bato"),
            vocabIds = listOf("l1-food-dlo", "cat-food", "cat-greetings"),
            vocabGloss = mapOf("zandolit" to "lizard", "ti mo" to "little word"),
        )
        val items = StoryVocab.of(content, s)
        // The linked ids resolve dlo and Sali tasyon, but Manje takes the word-type copy x-manje
        // over the linked cat-food; words without a card get null.
        assertEquals(listOf("l1-food-dlo", "x-manje", "cat-greetings", null, null, null), items.map { it.card?.id })
        // Words without a card fall back to vocabGloss, where Ti mo! finds ti mo; bato has no
        // gloss and gets an empty string.
        assertEquals(listOf("water", "Food", "Greetings", "lizard", "little word", ""), items.map { it.english })
        assertEquals(listOf("dlo", "Manje", "Salitasyon", "zandolit", "Ti mo!", "bato"), items.map { it.spoken })
        assertEquals("🔤", items[3].emoji)
        // Without vocabIds, dlo resolves to the look-alike listed first.
        assertEquals("x-dlo", StoryVocab.of(content, s.copy(vocabIds = emptyList()))[0].card?.id)
    }

    @Test fun wordAt() {
        val w = listOf("a", "bonjou") // weights 1.6 and 6.6
        assertEquals(-1, StoryVocab.wordAt(emptyList(), 1.0, 2.0))
        // Taken as shares of the 8.2 total weight, 0.19 gives about 1.56, inside the first word's
        // 1.6, while 0.25 gives about 2.05, which falls in the second word.
        assertEquals(0, StoryVocab.wordAt(w, 0.19, 1.0))
        assertEquals(1, StoryVocab.wordAt(w, 0.25, 1.0))
    }
}
