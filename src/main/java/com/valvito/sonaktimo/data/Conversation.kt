package com.valvito.sonaktimo.data

import kotlinx.serialization.Serializable

/**
 * A scene made of a sequence of dialogue lines, with an optional category
 * and setting.
 */
@Serializable
data class Conversation(
    val id: String,
    val category: String = "",
    val setting: String = "",
    val lines: List<DialogueLine> = emptyList(),
)
