/*
 * A Kreyol sentence paired with its English translation; decoded input may omit either field,
 * since both default to empty.
 */
package com.valvito.sonaktimo.data

import kotlinx.serialization.Serializable

@Serializable
data class GrammarExample(
    val kreyol: String = "",
    val english: String = "",
)
