/*
 * Holds one serializable dialogue entry: an ask and an answer, each with an English counterpart,
 * plus optional grouping fields and extra accepted answers.
 */
package com.valvito.sonaktimo.data

import kotlinx.serialization.Serializable

/**
 * Serialized input may omit any field that has a default; decoding then fills in null, or an empty
 * list for alsoAccept.
 */
@Serializable
data class Dialogue(
    val id: String,
    val speaker: String,
    val ask: String,
    val askEn: String,
    val answer: String,
    val answerEn: String,
    val review: String? = null,
    val conversationId: String? = null,
    val category: String? = null,
    val setting: String? = null,
    val alsoAccept: List<String> = emptyList()
)
