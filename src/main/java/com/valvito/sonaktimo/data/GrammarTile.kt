/*
 * A serializable grammar tile in which, unlike notes, every field is required when decoded.
 */
package com.valvito.sonaktimo.data

import kotlinx.serialization.Serializable

@Serializable
data class GrammarTile(
    val title: String,
    val example: String,
    val english: String,
)
