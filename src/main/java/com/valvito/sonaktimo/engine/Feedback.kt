package com.valvito.sonaktimo.engine

/** Feedback for the last answer. */
data class Feedback(
    val correct: Boolean,
    val hinted: Boolean,
    val answerText: String,
    val cardId: String?,
    val returnsLater: Boolean,
    val newlyMastered: Boolean,
)
