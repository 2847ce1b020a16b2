/*
 * Serializable slot record: key and status must be present when decoded, while english and kreyol
 * may be missing or null.
 */
package com.valvito.sonaktimo.data

import kotlinx.serialization.Serializable

@Serializable
data class Level2Slot(
    val key: String,
    val english: String? = null,
    val kreyol: String? = null,
    val status: String,
)
