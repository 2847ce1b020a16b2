/*
 * A titled grammar note whose body and example may be omitted when decoded.
 */
package com.valvito.sonaktimo.data

import kotlinx.serialization.Serializable

@Serializable
data class GrammarNote(
    val title: String,
    val body: String = "",
    val example: GrammarExample? = null,
)
