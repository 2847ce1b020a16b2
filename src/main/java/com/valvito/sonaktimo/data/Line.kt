/*
 * Serializable pair of kr and en strings; both must be present when decoded.
 */
package com.valvito.sonaktimo.data

import kotlinx.serialization.Serializable

@Serializable
data class Line(val kr: String, val en: String)
