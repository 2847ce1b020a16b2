package com.valvito.sonaktimo.data

import kotlinx.serialization.Serializable

/**
 * One alphabet / syllabary entry.
 */
@Serializable
data class AlphabetLetter(
    val grapheme: String,
    val upper: String,
    val name: String,
    val example: String,
    val order: Int = 0,
)
