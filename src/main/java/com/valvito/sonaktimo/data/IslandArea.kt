/*
 * Serializable record for one island area; kreyol, english and unlock have defaults, so decoded
 * input may omit them.
 */
package com.valvito.sonaktimo.data

import kotlinx.serialization.Serializable

@Serializable
data class IslandArea(
    val level: Int,
    val area: String,
    val description: String,
    val kreyol: String = "",
    val english: String = "",
    val unlock: EarnRule = EarnRule(),
)
