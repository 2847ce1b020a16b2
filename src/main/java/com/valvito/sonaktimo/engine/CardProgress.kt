package com.valvito.sonaktimo.engine

import kotlinx.serialization.Serializable

/**
 * Per-card scheduling state.
 */
@Serializable
data class CardProgress(
    val box: Int = 0,
    val dueAt: Long? = null,
    val mastered: Boolean = false,
    val correctDays: List<String> = emptyList(),
)
