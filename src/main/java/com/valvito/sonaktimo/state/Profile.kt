/*
 * Serializable profile record; Codec encodes and decodes lists of these as JSON.
 */
package com.valvito.sonaktimo.state

import kotlinx.serialization.Serializable

@Serializable
data class Profile(
    val id: String,
    val name: String,
    val buddy: Int,
    val createdAt: Long,
)
