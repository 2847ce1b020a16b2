/*
 * Runs AppController against the real bundled content, using a fixed clock, Random(1) and a
 * Persist that only uses the interface's defaults, starting from a single active profile "a".
 * Fixture helpers build ProfileProgress values. done marks chunks finished with their cards in one
 * box, due a day later. due puts the first n learning-path cards in box 1, due right now. The
 * tests cover chunk states and level unlocks, the daily new-card budget, what todaysAdventure
 * picks, creating and deleting profiles, and the counters finishSession keeps.
 */
package com.valvito.sonaktimo

import com.valvito.sonaktimo.audio.PreviewVoice
import com.valvito.sonaktimo.data.Chunk
import com.valvito.sonaktimo.data.Content
import com.valvito.sonaktimo.engine.CardProgress
import com.valvito.sonaktimo.engine.Leitner
import com.valvito.sonaktimo.state.AppSettings
import com.valvito.sonaktimo.state.Profile
import com.valvito.sonaktimo.state.ProfileProgress
import com.valvito.sonaktimo.state.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import kotlin.random.Random

/** Under Robolectric: the controller's Compose state reaches Android classes. */
@RunWith(RobolectricTestRunner::class)
class AppControllerTest {
    /**
     * The path is relative, so it assumes the working directory is the module root; the tests
     * depend on real ids such as greetings-1.
     */
    private val c = Content.parse(File("src/main/assets/content.json").readText())
    /**
     * The fixed instant also feeds today, so day-keyed counters in the fixtures line up with the
     * controller's clock.
     */
    private val now = 1_750_000_000_000L
    private val today = Leitner.dayKey(now)
    private val path = c.learningPath

    /**
     * Each call builds a new controller with profile "a" active; open turns on openAllLessons.
     */
    private fun app(p: ProfileProgress = ProfileProgress(), content: Content = c, open: Boolean = false) = AppController(
        content, PreviewVoice(), object : AppController.Persist {},
        Store.Snapshot(listOf(Profile("a", "Ana", 0, 0)), mapOf("a" to p), AppSettings(openAllLessons = open, activeProfileId = "a")),
        clock = { now }, rng = Random(1),
    )

    /** Chunks done with their cards at [box], due in a day. */
    private fun done(vararg chunks: String, box: Int = 2) = ProfileProgress(
        cards = c.allChunks.filter { it.second.id in chunks }.flatMap { it.second.cardIds }
            .associateWith { CardProgress(box, now + Leitner.DAY_MS) },
        lessonsDone = chunks.toSet(),
    )

    /**
     * newDay defaults to today, so newToday counts against today's budget unless an older day is
     * passed.
     */
    private fun due(n: Int, newToday: Int = 0, newDay: String? = today) = ProfileProgress(
        cards = path.take(n).associateWith { CardProgress(1, now) }, newToday = newToday, newDay = newDay,
    )

    /**
     * Pairs each chunk id with its state, in chunkStates order.
     */
    private fun AppController.states() = chunkStates().map { it.second.id to it.third }

    @Test fun chunkStatesAndLevels() {
        val first = c.units.first()
        // The extra unit has order 0 and sorts first, as fresh[0] shows; it stays LOCKED until
        // level 2 unlocks.
        val side = first.copy(id = "side", key = "side", order = 0, track = "side", chunks = listOf(Chunk("side-1", "Salitasyon", listOf("l1-greet-bonjou"))))
        val withSide = c.copy(units = c.units + side)
        val fresh = app(content = withSide).states()
        assertEquals("side-1" to NodeState.LOCKED, fresh[0])
        assertEquals("greetings-1" to NodeState.CURRENT, fresh[1])
        assertTrue(fresh.drop(2).all { it.second == NodeState.LOCKED })

        // Finishing these four chunks unlocks level 2; this opens the side chunk and leaves
        // colors-1 as the single CURRENT chunk.
        val level1 = app(done("greetings-1", "sounds-1", "sounds-2", "food-1"), withSide)
        assertTrue(level1.levelUnlocked(2))
        val s = level1.states().toMap()
        assertEquals(NodeState.OPEN, s["side-1"])
        assertEquals(NodeState.DONE, s["food-1"])
        assertEquals(NodeState.CURRENT, s["colors-1"])
        assertEquals(1, s.values.count { it == NodeState.CURRENT })

        assertFalse(app().levelUnlocked(2))
        assertTrue(app().levelUnlocked(0))
        assertTrue(app(open = true).levelUnlocked(3))
        val open = app(open = true).states()
        // With openAllLessons on, the first chunk is CURRENT and all the others are OPEN.
        assertEquals(listOf(NodeState.CURRENT) + List(open.size - 1) { NodeState.OPEN }, open.map { it.second })
    }

    @Test fun newCardsLeftToday() {
        // Each line pins a budget value. 14 due cards leave 6 and 15 leave 3. newToday 1 lowers
        // that to 2, but only when newDay is today; with an old day it is back to 3. 0 due cards
        // with newToday 9 leaves 0.
        assertEquals(6, app(due(14)).newCardsLeftToday())
        assertEquals(3, app(due(15)).newCardsLeftToday())
        assertEquals(2, app(due(15, newToday = 1)).newCardsLeftToday())
        assertEquals(3, app(due(15, newToday = 1, newDay = "2000-01-01")).newCardsLeftToday())
        assertEquals(0, app(due(0, newToday = 9)).newCardsLeftToday())
    }

    @Test fun todaysAdventure() {
        // Over budget with new cards already met today, due cards are reviewed instead.
        val b = app(due(2, newToday = 5).copy(seenPopups = setOf("cat-greetings")))
        // seenPopups already holds "cat-greetings", which is why the popup is expected to be null.
        b.todaysAdventure()
        assertNull(b.popup)
        assertEquals("Review time", (b.screen as Screen.Quiz).title)

        // Nothing due: the weakest known card comes first.
        val p = done("greetings-1").let { it.copy(cards = it.cards + ("l1-greet-orevwa" to CardProgress(1, now + 1))) }
        // orevwa sits in box 1 and is due a millisecond after now, so nothing is due yet and the
        // lowest-box card is expected first.
        val w = app(p)
        w.todaysAdventure()
        val q = w.screen as Screen.Quiz
        assertEquals("Practice time", q.title)
        assertEquals("l1-greet-orevwa", q.runner.question?.cardId)

        // Nothing known and no chunk: the first five of the learning path.
        val e = app(content = c.copy(units = emptyList()))
        e.todaysAdventure()
        val r = (e.screen as Screen.Quiz).runner
        assertEquals(path[0], r.question?.cardId)
        assertEquals(4, r.session.plannedTotal) // five, one of them dealt
    }

    @Test fun profiles() {
        val a = app()
        // The name is trimmed and cut to 16 characters: the 20-character name keeps only
        // "Wilhelmina-Josep", and the new profile becomes active.
        assertTrue(a.createProfile(" Wilhelmina-Josephine ", 2))
        assertEquals("Wilhelmina-Josep", a.active?.name)
        a.createProfile("Leo", 1)

        val last = a.active!!.id
        // Deleting the active profile moves activity back to "a"; deleting the last remaining
        // profile leaves no active id.
        a.deleteProfile(last)
        assertEquals("a", a.settings.activeProfileId)
        a.deleteProfile(a.profiles[1].id)
        assertEquals("a", a.settings.activeProfileId)
        a.deleteProfile("a")
        assertNull(a.settings.activeProfileId)
        assertTrue(a.profiles.isEmpty())
    }

    @Test fun finishSession() {
        val a = app(done("greetings-1").copy(lessonsDone = emptySet(), todayKey = "2000-01-01", todayCount = 5))
        // newStars is passed as 9, but the summary shows 1 the first time the chunk is finished
        // and 0 on a repeat. todayCount restarts at 1 because todayKey names an old day.
        a.finishSession("Lesson", 4, 4, newStars = 9, mission = null, chunkId = "greetings-1")
        assertEquals(1, (a.screen as Screen.Results).summary.newStars)
        assertEquals(1, a.progress.todayCount)
        a.finishSession("Lesson", 4, 4, newStars = 9, mission = null, chunkId = "greetings-1")
        assertEquals(0, (a.screen as Screen.Results).summary.newStars)
        assertEquals(2, a.progress.todayCount)
        assertEquals(2, a.progress.sessions)
        assertEquals(setOf(today), a.progress.daysPlayed)
    }
}
