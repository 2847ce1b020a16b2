package com.valvito.sonaktimo.data

import kotlinx.serialization.Serializable

/**
 * A group of existing cards within a set, referenced by an ordered list of card IDs.
 */
@Serializable
data class Chunk(
    val id: String,
    val set: String,
    val cardIds: List<String>,
    val title: String? = null,
)
