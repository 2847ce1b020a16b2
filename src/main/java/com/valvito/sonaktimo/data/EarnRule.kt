/*
 * Describes one serializable earning rule over units, levels, categories and a count.
 */
package com.valvito.sonaktimo.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so missing keys decode as "category", empty lists or null.
 */
@Serializable
data class EarnRule(
    val type: String = "category",
    val units: List<String> = emptyList(),
    val level: Int? = null,
    val storyLevel: Int? = null,
    val categories: List<String> = emptyList(),
    val count: Int? = null,
    val note: String? = null,
)
