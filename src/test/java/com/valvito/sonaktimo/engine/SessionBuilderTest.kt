/*
 * Checks how SessionBuilder picks due cards, caps new ones and lays out a session.
 */
package com.valvito.sonaktimo.engine

import org.junit.Assert.assertEquals
import org.junit.Test

class SessionBuilderTest {
    private fun seen(box: Int, dueAt: Long = 0) = CardProgress(box, dueAt)

    @Test fun dueOrdersByBoxThenDueAtAndSkipsUnseenAndLaterCards() {
        val p = mapOf("a" to seen(2, 5), "b" to seen(1, 9), "c" to seen(1, 3), "later" to seen(0, 99))
        // "new" has no progress and "later" is due at 99, after now 50, so both are left out; the
        // rest sort by box, then by dueAt within box 1.
        assertEquals(listOf("c", "b", "a"), SessionBuilder.due(listOf("a", "b", "new", "c", "later"), p, 50))
    }

    @Test fun newCapAtItsBounds() {
        // The cap falls from 6 to 3 between 8 and 9, and from 3 to 0 between 20 and 21.
        assertEquals(listOf(6, 3, 3, 0), listOf(8, 9, 20, 21).map(SessionBuilder::newCap))
    }

    @Test fun buildPairsNewCardsDropsAdjacentRepeatsAndCapsAt25() {
        // Each new card shows twice, its second showing after the next new card, so no card
        // follows itself; a lone new card's repeat would sit next to it and is dropped.
        assertEquals(listOf("r", "a", "b", "a", "c", "b", "c"),
            SessionBuilder.build(listOf("r", "a", "b", "c"), mapOf("r" to seen(0)), 0))
        assertEquals(listOf("a"), SessionBuilder.build(listOf("a"), emptyMap(), 0))
        val path = (1..40).map { "c$it" }
        fun build(due: Int) = SessionBuilder.build(path, path.take(due).associateWith { seen(0) }, 0)
        // With 20 due, only the first 15 are kept and five new cards, each twice, fill the session
        // to 25; with 30 due it stops at 21, and with 36 due no new card is added.
        assertEquals(path.take(15) + listOf(21, 22, 21, 23, 22, 24, 23, 25, 24, 25).map { "c$it" }, build(20))
        assertEquals(15 + 6, build(30).size)
        assertEquals(path.take(15), build(36))
    }
}
