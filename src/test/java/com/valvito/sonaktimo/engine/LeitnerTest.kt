/*
 * Checks the Leitner schedule: how a right or wrong answer moves a card between boxes, sets its
 * due time and records correct days, and when a card counts as mastered.
 */
package com.valvito.sonaktimo.engine

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.ZoneOffset.UTC

class LeitnerTest {
    private val day = Leitner.DAY_MS
    /**
     * Days are keyed in UTC, so the day key does not depend on the machine's zone.
     */
    private fun rec(p: CardProgress?, right: Boolean, now: Long = 0) = Leitner.record(p, right, now, UTC)

    @Test fun rightClimbsOneBoxAndMissDropsTwo() {
        // From box 2, a right answer at now 7 gives box 3, due four days later, and records that
        // day's key.
        assertEquals(CardProgress(3, 7 + 4 * day, false, listOf("1970-01-01")), rec(CardProgress(2), true, 7))
        assertEquals(6, rec(CardProgress(6), true).box)
        // A miss from box 3 lands in box 1 and is due at now, not at its old due time.
        val miss = rec(CardProgress(3, dueAt = 9 * day), false, 7)
        assertEquals(1, miss.box)
        assertEquals(7L, miss.dueAt)
        // Two below box 1 stops at 0, just as a right answer in box 6 stays at 6.
        assertEquals(0, rec(CardProgress(1), false).box)
    }

    @Test fun masteryNeedsBoxFourOnTwoDaysAndAMissBelowFourLosesIt() {
        var p: CardProgress? = null
        // Starting from no progress, five right answers on one day reach box 5; a sixth, a day
        // later, masters it.
        repeat(5) { p = rec(p, true) }
        assertEquals(5, p!!.box)
        assertFalse("one day never masters", p!!.mastered)
        assertTrue(rec(p, true, day).mastered)
        val twoDays = listOf("a", "b")
        assertFalse(rec(CardProgress(2, correctDays = twoDays), true).mastered)
        assertTrue(rec(CardProgress(3, correctDays = twoDays), true).mastered)
        // A miss from box 6 lands in box 4 and keeps mastery; from box 5 it lands in box 3 and
        // loses it.
        assertTrue(rec(CardProgress(6, mastered = true), false).mastered)
        assertFalse(rec(CardProgress(5, mastered = true), false).mastered)
    }
}
