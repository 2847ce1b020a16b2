/*
 * Holds one deck card as a kotlinx-serializable record whose nullable fields and level default
 * when absent from the input, with two computed flags derived from its type string.
 */
package com.valvito.sonaktimo.data

import kotlinx.serialization.Serializable

/** A deck card; type is checked against "sound" and "category". */
@Serializable
data class Card(
    val id: String,
    val type: String,
    val set: String,
    val unit: String,
    val kreyol: String,
    val english: String,
    val grapheme: String? = null,
    val title: String,
    val emoji: String,
    val color: String,
    val highlight: String,
    val blend: String,
    val hint: String,
    val useItKr: String,
    val useItEn: String,
    val speak: String? = null,
    val popupLine: String? = null,
    val level: Int = 0,
    val source: String,
    val review: String? = null,
    val reviewNote: String? = null,
    val kpkId: String? = null,
    val parentNote: String? = null,
) {
    /**
     * The exact, case-sensitive match means "Sound" yields false.
     */
    val isSound get() = type == "sound"
    /**
     * Both flags can never be true together, and any other type value leaves both false.
     */
    val isCategory get() = type == "category"
}
