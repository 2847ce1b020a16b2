/*
 * Plays QuizSession against the shipped content and checks the order of its questions, how it
 * reacts to misses, hints and confused sound pairs, and how allowed rungs limit the question
 * types. The fixed seed and a clock that always returns 0 make each trace repeatable, so a change
 * to content.json or to the session's random draws can change the expected lists.
 */
package com.valvito.sonaktimo.engine

import com.valvito.sonaktimo.data.Content
import com.valvito.sonaktimo.engine.Rung.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import kotlin.random.Random

class QuizSessionTest {
    /**
     * Read from the working directory, so the test must run from the module root.
     */
    private val content = Content.parse(File("src/main/assets/content.json").readText())
    private val food = listOf("dlo", "pen", "diri", "mango").map { "l1-food-$it" }

    /**
     * Each given box becomes a CardProgress with only that box set.
     */
    private fun session(ids: List<String>, boxes: Map<String, Int> = emptyMap(), rungs: Set<Rung>? = null) =
        QuizSession(content, ids, boxes.mapValues { CardProgress(it.value) }, emptyMap(), Random(1), rungs, clock = { 0 })

    /** Plays [s] to its end, answering [wrong]'s pick when it gives one; "x" marks a miss, "!" a Closer, "+" assist. */
    private fun play(s: QuizSession, wrong: (Question) -> String? = { null }) = generateSequence { s.next() }.take(30)
        .map { q ->
            val w = wrong(q)
            // The hint flag is always false here, so every right answer moves the box; take(30)
            // above bounds the trace if the session keeps asking.
            s.answer(q, w ?: s.correctAnswerOf(q), false)
            (q.cardId?.substringAfterLast('-') ?: q.format.name) + (if (q.closer) "!" else "") +
                (if (q is Question.Picture && q.assist) "+" else "") + (if (w != null) "x" else "")
        }.toList()

    @Test fun missesReturnTwoLaterAtMostTwiceThenACloserThenAnAssistedOne() {
        val s = session(food, rungs = setOf(LISTEN))
        // dlo is missed whenever it is not a Closer, and every unassisted Picture question is
        // missed; each dlo miss returns after two other questions, the third miss brings a Closer
        // instead, which is missed too, and then an assisted one is answered right.
        val trace = play(s) { q -> "no".takeIf { q.cardId == food[0] && !q.closer || q is Question.Picture && !q.assist } }
        // The assisted Closer asks the session card now in the highest box, not the missed one.
        assertEquals(listOf("dlox", "pen", "diri", "dlox", "mango", "dlox", "pen!x", "diri!+"), trace)
    }

    @Test fun aHintedRightAnswerLeavesTheBoxAlone() {
        val s = session(food.take(2), food.take(2).associateWith { 2 }, setOf(LISTEN))
        // A right answer given with a hint leaves box 2 as it is, while the unhinted one below
        // climbs to 3.
        s.answer(s.next()!!, food[0].substringAfterLast('-'), true)
        s.answer(s.next()!!, food[1].substringAfterLast('-'), false)
        assertEquals(listOf(2, 3), food.take(2).map { s.progress.getValue(it).box })
    }

    @Test fun twoConfusionsOfAPairScheduleTwinsWhichSettlesIt() {
        val s = session(listOf("s-e", "s-a"), rungs = setOf(LISTEN))
        var misses = 0
        // Answering "è" for the e card twice records the pair; a Twins question follows, and once
        // it is answered right the pair's count settles to 0 under the key "e-è".
        val trace = play(s) { q -> "è".takeIf { q.cardId == "s-e" && misses++ < 2 } }
        assertEquals(listOf("ex", "a", "ex", "TWINS", "e"), trace)
        assertEquals(mapOf("e-è" to 0), s.confusions)
    }

    @Test fun aPairWithAHyphenatedWordSurfacesBothWordsAndSettles() {
        // The pair is recorded both ways round and in different case, yet counts as one pair,
        // "b-a" to "c"; the hyphen inside "b-a" does not split it.
        val conf = SoundTwins.record(SoundTwins.record(emptyMap(), "c", "b-a"), "b-a", "C")
        assertEquals("b-a" to "c", SoundTwins.pair(conf))
        assertNull(SoundTwins.pair(SoundTwins.settle(conf, "b-a", "c")))
    }

    @Test fun dialoguesComeOnceACardReachesBox3NeverTwiceInARow() {
        // dlo is put third and starts in box 2, so answering it right lifts it to box 3 and a
        // dialogue follows it.
        val ids = content.wordCards.map { it.id }.filter { it !in food }.take(7).toMutableList().apply { add(2, food[0]) }
        // Eight session cards allow two dialogues.
        assertEquals(listOf("bonjou", "mesi", "dlo", "DIALOGUE", "orevwa", "DIALOGUE", "tanpri", "ble", "wouj", "jon"),
            play(session(ids, mapOf(food[0] to 2))))
    }

    @Test fun allowedRungsNarrowTheCardsRungs() {
        // Box 1 would give recognize and listen, and box 3 recall, build and answer, so the
        // allowed set leaves listen and build; the third card, in box 5, only has to land inside
        // the set.
        val s = session(food.take(3), mapOf(food[0] to 1, food[1] to 3, food[2] to 5), setOf(LISTEN, BUILD))
        play(s)
        assertEquals(listOf(LISTEN, BUILD), s.records.take(2).map { it.rung })
        assertTrue(s.records[2].rung in setOf(LISTEN, BUILD))
    }
}
