/*
 * Checks which question rungs a card gets for its box and how a sentence is split into word
 * tokens.
 */
package com.valvito.sonaktimo.engine

import com.valvito.sonaktimo.engine.Rung.*
import org.junit.Assert.assertEquals
import org.junit.Test

class LadderTest {
    @Test fun rungsFollowTheBox() {
        // Box 0 gives recognize and listen, box 2 adds recall, box 3 moves to recall, build and
        // answer, box 4 gives mix, and a true flag gives mix even at box 1.
        assertEquals(listOf(RECOGNIZE, LISTEN), Ladder.rungsFor(0, false))
        assertEquals(listOf(RECOGNIZE, LISTEN, RECALL), Ladder.rungsFor(2, false))
        assertEquals(listOf(RECALL, BUILD, ANSWER), Ladder.rungsFor(3, false))
        assertEquals(listOf(MIX), Ladder.rungsFor(4, false))
        assertEquals(listOf(MIX), Ladder.rungsFor(1, true))
    }

    @Test fun tokensKeepNamesAndTrimPunctuation() {
        assertEquals(listOf("bonjou", "manman"), Ladder.tokens("Bonjou, manman!"))
        // Curly quotes, the comma and the period are trimmed and the double space collapses; "Wi"
        // is lowercased while Grann and Papa keep their capitals.
        assertEquals(listOf("wi", "Grann", "ak", "Papa", "vle", "dlo"), Ladder.tokens("“Wi,  Grann ak Papa vle dlo.”"))
    }
}
