package com.valvito.sonaktimo.engine

/**
 * One answered question: which [format] it used, which [rung] the card was on at that moment,
 * and how it went.
 */
data class AnswerRecord(
    val format: Format,
    /** The rung the card was on when the question was asked. */
    val rung: Rung,
    val cardId: String?,
    val correct: Boolean,
    /** Whether the question was answered after a hint. */
    val hinted: Boolean,
)
