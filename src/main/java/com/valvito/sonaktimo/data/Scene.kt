/*
 * Describes a serializable scene: unit, title, ordered lines, plus a separate mission Line.
 */
package com.valvito.sonaktimo.data

import kotlinx.serialization.Serializable

@Serializable
data class Scene(
    val unit: String,
    val title: String,
    val lines: List<Line>,
    val mission: Line
)
