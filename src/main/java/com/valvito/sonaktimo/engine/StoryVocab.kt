/*
 * Resolves each word of a story's vocab list to display data by comparing forms after KreyolKey
 * normalisation with spaces removed, and estimates spoken timing for phrases and individual words.
 */
package com.valvito.sonaktimo.engine

import com.valvito.sonaktimo.audio.KreyolKey
import com.valvito.sonaktimo.data.Content
import com.valvito.sonaktimo.data.Story

/** Resolve a Story's vocab gloss against the loaded lesson cards. */
object StoryVocab {
    private fun flat(s: String) = KreyolKey.of(s).replace(" ", "")

    /**
     * Card lookup order: the story's own vocabIds without categories, then every loaded card
     * without categories, then the story's vocabIds including categories.
     */
    fun of(content: Content, story: Story): List<VocabItem> =
        story.vocab.map { w ->
            val card = story.vocabIds.mapNotNull { content.byId[it] }
                .firstOrNull { !it.isCategory && flat(it.kreyol) == flat(w) }
                ?: content.cards.firstOrNull { !it.isCategory && flat(it.kreyol) == flat(w) }
                ?: story.vocabIds.mapNotNull { content.byId[it] }
                    .firstOrNull { flat(it.kreyol) == flat(w) }
            if (card != null) VocabItem(w, card.kreyol, card.english, card.emoji, card)
            else {
                // The gloss tries the exact word key first, then any key that is equal once
                // flattened.
                val gloss = story.vocabGloss[w]
                    ?: story.vocabGloss.entries.firstOrNull { flat(it.key) == flat(w) }?.value ?: ""
                VocabItem(w, w, gloss, "🔤", null)
            }
        }

    /** Best-guess spoken length (seconds) of a Kreyòl phrase, from its letter count. */
    fun estimateSeconds(text: String): Double {
        val letters = KreyolKey.of(text).replace(" ", "").length
        // For example, 10 letters give 10 × 0.07 + 0.35 = 1.05 seconds.
        return letters * 0.07 + 0.35
    }

    /** Word currently being spoken at [elapsed] of [total] seconds (weighted by length). */
    fun wordAt(words: List<String>, elapsed: Double, total: Double): Int {
        if (words.isEmpty()) return -1
        val w = words.map { (it.count { c -> c.isLetterOrDigit() }.coerceAtLeast(1) + 0.6) }
        // Each weight is the letter count (at least 1) plus 0.6, and the fraction is capped at
        // 0.999 so that target stays below the weight sum.
        val target = (elapsed / total).coerceIn(0.0, 0.999) * w.sum()
        var acc = 0.0
        w.forEachIndexed { i, weight ->
            acc += weight
            if (target < acc) return i
        }
        return words.lastIndex
    }
}
