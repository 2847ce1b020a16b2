/*
 * Holds one serializable line as a kreyol text paired with its english text.
 */
package com.valvito.sonaktimo.data

import kotlinx.serialization.Serializable

@Serializable
data class SongLine(val kreyol: String, val english: String)
