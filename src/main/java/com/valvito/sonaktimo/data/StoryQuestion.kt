/*
 * Pairs one question string with its answer string, serializable through kotlinx.serialization.
 */
package com.valvito.sonaktimo.data

import kotlinx.serialization.Serializable

@Serializable
data class StoryQuestion(val question: String, val answer: String)
