/*
 * Serializable holder of a month list that decodes to empty when absent.
 */
package com.valvito.sonaktimo.data

import kotlinx.serialization.Serializable

@Serializable
data class UnlockWhen(
    val months: List<Int> = emptyList(),
)
