package com.valvito.sonaktimo.data

import kotlinx.serialization.Serializable

/**
 * Only id and title are required when decoding; every other field falls back to its default when
 * absent from the input.
 */
@Serializable
data class Song(
    val id: String,
    val title: String,
    val theme: String = "",
    val status: String = "READY",
    // Optional, authored display names.
    val titleKreyol: String? = null,
    val titleEnglish: String? = null,
    val teaches: List<String> = emptyList(),
    // Phonics ids this song drills, parallel to [teaches].
    val teachesIds: List<String> = emptyList(),
    // Per-sound "where it shows up" cue.
    val teachesNotes: List<String> = emptyList(),
    // Plain-language "how to wave / beat" line.
    val rhythmNote: String = "",
    val lines: List<SongLine> = emptyList(),
)
