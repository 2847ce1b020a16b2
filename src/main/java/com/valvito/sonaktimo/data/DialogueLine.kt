package com.valvito.sonaktimo.data

import kotlinx.serialization.Serializable

/**
 * One line of a dialogue: who speaks, the Kreyòl text and its English translation.
 */
@Serializable
data class DialogueLine(
    val speaker: String,
    val kreyol: String,
    val english: String,
)
