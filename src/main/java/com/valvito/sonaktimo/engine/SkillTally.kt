/*
 * Immutable per-skill accuracy counter: add returns a new tally, and accuracy stays 0.0 until an
 * attempt exists.
 */
package com.valvito.sonaktimo.engine

import kotlinx.serialization.Serializable

/** Accuracy record for one skill. */
@Serializable
data class SkillTally(val attempts: Int = 0, val correct: Int = 0) {
    fun add(ok: Boolean) = SkillTally(attempts + 1, correct + if (ok) 1 else 0)
    val accuracy: Double get() = if (attempts == 0) 0.0 else correct.toDouble() / attempts
}
