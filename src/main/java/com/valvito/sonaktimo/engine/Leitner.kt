package com.valvito.sonaktimo.engine

import java.time.Instant
import java.time.ZoneId

/**
 * Leitner box scheduling: a correct answer climbs one box and schedules
 * the card further out; a miss drops two boxes.
 *
 * A card is mastered only on reaching box 4 with correct answers on at
 * least two separate days, so answering it many times in one day cannot
 * earn mastery.
 */
object Leitner {
    const val MAX_BOX = 6
    const val MASTER_BOX = 4
    const val MISS_DROP = 2
    const val DAY_MS = 24L * 60 * 60 * 1000
    // Returning delay (days) for boxes 0..6.
    val INTERVALS = intArrayOf(0, 1, 2, 4, 8, 16, 32)

    /** Calendar day (YYYY-MM-DD) in the given zone. */
    fun dayKey(nowMs: Long, zone: ZoneId = ZoneId.systemDefault()): String =
        Instant.ofEpochMilli(nowMs).atZone(zone).toLocalDate().toString()

    /** Grade an answer and return the updated progress. */
    fun record(
        prev: CardProgress?,
        correct: Boolean,
        nowMs: Long,
        zone: ZoneId = ZoneId.systemDefault(),
    ): CardProgress {
        val p = prev ?: CardProgress()
        return if (correct) {
            val box = minOf(MAX_BOX, p.box + 1)
            val today = dayKey(nowMs, zone)
            val correctDays = if (today in p.correctDays) p.correctDays else p.correctDays + today
            val mastered = p.mastered ||
                    (box >= MASTER_BOX && correctDays.size >= 2)
            CardProgress(
                box = box,
                dueAt = nowMs + (INTERVALS.getOrElse(box) { INTERVALS.last() }) * DAY_MS,
                mastered = mastered,
                correctDays = correctDays,
            )
        } else {
            // A miss drops the card and makes it due again now; mastery is kept
            // only while the card stays at the master box or above.
            val box = maxOf(0, p.box - MISS_DROP)
            CardProgress(box = box, dueAt = nowMs, mastered = p.mastered && box >= MASTER_BOX,
                correctDays = p.correctDays)
        }
    }

    /** Introduce a new card: due now. */
    fun introduce(prev: CardProgress?, nowMs: Long): CardProgress =
        prev ?: CardProgress(box = 0, dueAt = nowMs, mastered = false, correctDays = emptyList())
}

/** Progress helpers: a card's box and whether it is mastered. */
fun boxOf(progress: Map<String, CardProgress>, id: String): Int = progress[id]?.box ?: 0
fun isMastered(progress: Map<String, CardProgress>, id: String): Boolean = progress[id]?.mastered == true
