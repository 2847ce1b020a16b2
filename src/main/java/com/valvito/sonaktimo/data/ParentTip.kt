/*
 * Holds one tip under a category; kotlinx.serialization maps both string fields directly.
 */
package com.valvito.sonaktimo.data

import kotlinx.serialization.Serializable

@Serializable
data class ParentTip(
    val category: String,
    val tip: String
)
