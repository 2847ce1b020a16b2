package com.valvito.sonaktimo.engine

import com.valvito.sonaktimo.data.Card

/** One word in a story's glossary, possibly linked to a real lesson card. */
data class VocabItem(
    val word: String,          // As written in the story.
    val spoken: String,        // Form to speak.
    val english: String,
    val emoji: String,
    val card: Card?,           // Linked lesson card, or null if none matched.
)
