/*
 * Serializable sticker record that needs only emoji and name; any omitted field takes its default,
 * with level starting at 1.
 */
package com.valvito.sonaktimo.data

import kotlinx.serialization.Serializable

@Serializable
data class Sticker(
    val category: String = "",
    val emoji: String,
    val name: String,
    val place: String = "",
    val deco: String = "",
    val level: Int = 1,
    val kreyolName: String = "",
    val earnsBy: String = "",
    val earn: EarnRule = EarnRule(),
)
