/*
 * Serializable item whose category, en and kr fields default to empty strings, so missing fields
 * still decode.
 */
package com.valvito.sonaktimo.data

import kotlinx.serialization.Serializable

@Serializable
data class MissionItem(
    val category: String = "",
    val en: String = "",
    val kr: String = "",
)
