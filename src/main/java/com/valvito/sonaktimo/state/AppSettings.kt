package com.valvito.sonaktimo.state

import kotlinx.serialization.Serializable

/** Device-level settings (not per-profile). */
@Serializable
data class AppSettings(
    val voiceTipShown: Boolean = false,
    val openAllLessons: Boolean = false,
    val kreyolRate: Float = 0.85f,
    val activeProfileId: String? = null,
)
