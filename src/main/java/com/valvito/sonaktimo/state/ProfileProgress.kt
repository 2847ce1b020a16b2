package com.valvito.sonaktimo.state

import com.valvito.sonaktimo.data.Line
import com.valvito.sonaktimo.engine.CardProgress
import com.valvito.sonaktimo.engine.SkillTally
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so kotlinx.serialization treats each as optional: saved progress that
 * lacks a field still decodes, and that field starts as an empty collection, zero or null. All
 * fields are vals, so an update makes a new instance.
 */
@Serializable
data class ProfileProgress(
    val cards: Map<String, CardProgress> = emptyMap(),
    val seenPopups: Set<String> = emptySet(),
    val confusions: Map<String, Int> = emptyMap(),
    val skills: Map<String, SkillTally> = emptyMap(),
    val saidIt: Int = 0,
    // Each set holds distinct ids, so duplicates don't count twice.
    val storiesRead: Set<String> = emptySet(),
    val songsSung: Set<String> = emptySet(),
    val conversationsDone: Set<String> = emptySet(),
    val daysPlayed: Set<String> = emptySet(),
    val lessonsDone: Set<String> = emptySet(),
    val sessions: Int = 0,
    val lastMission: Line? = null,
    val todayKey: String? = null,
    val todayCount: Int = 0,
    // Kept apart from the per-skill tallies in `skills`.
    val dialogues: SkillTally = SkillTally(),
    // `newDay` is the day the current new words were picked for; `newToday`
    // counts the new words done on that day.
    val newDay: String? = null,
    val newToday: Int = 0
)
