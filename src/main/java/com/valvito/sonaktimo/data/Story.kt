/*
 * Describes one story as a serializable value that bundles its pages, questions, vocabulary and
 * culture note.
 */
package com.valvito.sonaktimo.data

import kotlinx.serialization.Serializable

/**
 * Every field except id and title has a default, so input missing the other keys still decodes,
 * with status set to READY and level set to 1.
 */
@Serializable
data class Story(
    val id: String,
    val title: String,
    val kreyolTitle: String? = null,
    val theme: String = "",
    val status: String = "READY",
    val level: Int = 1,
    val titleEnglish: String? = null,
    val pages: List<StoryPage> = emptyList(),
    val questions: List<StoryQuestion> = emptyList(),
    val vocab: List<String> = emptyList(),
    val vocabIds: List<String> = emptyList(),
    val vocabUnresolved: List<String> = emptyList(),
    val vocabGloss: Map<String, String> = emptyMap(),
    val cultureNote: String = "",
    val cultureNoteSource: String = "",
    val emoji: String = ""
)
