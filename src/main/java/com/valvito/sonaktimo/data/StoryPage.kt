/*
 * Serializable story page pairing Kreyol and English text, with illustration defaulting to empty.
 */
package com.valvito.sonaktimo.data

import kotlinx.serialization.Serializable

@Serializable
data class StoryPage(
    val kreyol: String,
    val english: String,
    val illustration: String = "",
)
