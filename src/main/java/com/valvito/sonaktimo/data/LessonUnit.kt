package com.valvito.sonaktimo.data

import kotlinx.serialization.Serializable

/** A lesson unit. */
@Serializable
data class LessonUnit(
    val id: String,
    val key: String,
    val order: Int,
    val level: Int,
    val title: String,
    val kreyolTitle: String? = null,
    val popupCardId: String,
    val emoji: String,
    val color: String,
    val status: String,
    val chunks: List<Chunk>,
    val track: String = "main",
) {
    // A unit counts as ready once it has at least one chunk.
    val ready get() = chunks.isNotEmpty()
    /**
     * True only for the exact, case-sensitive track "side"; the default "main" and any other value
     * count as not side.
     */
    val isSide get() = track == "side"
}
