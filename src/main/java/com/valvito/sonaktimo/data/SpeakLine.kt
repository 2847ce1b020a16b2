/*
 * Holds kreyol and english texts; decoding input without soundHint is allowed, since it has a
 * default.
 */
package com.valvito.sonaktimo.data

import kotlinx.serialization.Serializable

@Serializable
data class SpeakLine(val kreyol: String, val english: String, val soundHint: String = "")
