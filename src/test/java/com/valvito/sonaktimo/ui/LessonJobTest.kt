/*
 * Drives the whole app under Robolectric through a lesson opened from the path: the word cards,
 * the HEAR and PLAY quiz steps, the I-said-it step, Results, and the system back button. Each test
 * starts from an empty store with a fresh activity and one profile named Mia. It then taps nodes
 * by text or content description and checks both the screen and the controller's state. The app
 * and run getters read the controller again on every use, so they always follow the current
 * screen. Saved progress is read back through a new Store to confirm what reached disk.
 */
package com.valvito.sonaktimo.ui

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.valvito.sonaktimo.HomeTab
import com.valvito.sonaktimo.MainActivity
import com.valvito.sonaktimo.QuizRunner
import com.valvito.sonaktimo.Screen
import com.valvito.sonaktimo.Step
import com.valvito.sonaktimo.answer
import com.valvito.sonaktimo.clearStore
import com.valvito.sonaktimo.controller
import com.valvito.sonaktimo.createProfile
import com.valvito.sonaktimo.launchApp
import com.valvito.sonaktimo.state.Store
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The lesson from the path, its Results, and the back button. */
@RunWith(RobolectricTestRunner::class)
class LessonJobTest {
    /**
     * An empty rule, because the activity is launched into the scenario by launchApp rather than
     * by the rule.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var scenario: ActivityScenario<MainActivity>
    private val app get() = scenario.controller()
    /**
     * Casts the current screen, so reading it when no lesson is showing throws a
     * ClassCastException.
     */
    private val run get() = (app.screen as Screen.Lesson).run

    @Before fun start() {
        clearStore()
        scenario = rule.launchApp()
        rule.createProfile("Mia")
    }

    @After fun stop() = scenario.close()

    /**
     * Finds the single clickable node matching m; onNode fails if none or several match. Passing
     * scroll as false skips performScrollTo. waitForIdle lets recomposition settle so the next
     * read of controller state sees the tap's effect.
     */
    private fun tap(m: SemanticsMatcher, scroll: Boolean = true) {
        rule.onNode(m and hasClickAction()).apply { if (scroll) performScrollTo() }.performClick()
        rule.waitForIdle()
    }

    private fun tap(text: String, scroll: Boolean = true) = tap(hasText(text), scroll)

    /** Opens a chunk from the path and closes its unit's popup. */
    private fun open(chunk: String) {
        tap(chunk)
        tap(hasContentDescription("Close"), false)
    }

    /** Answers the runner's question on screen, right unless [right] is false, then goes on. */
    private fun answer(r: QuizRunner, right: Boolean) {
        rule.answer(r, right)
        tap("Continue", false)
    }

    /**
     * Loads the saved state with a new Store, blocking the test thread, and returns the active
     * profile's progress; the !! and getValue throw if there is no active profile or no entry for
     * it.
     */
    private fun stored() = runBlocking { Store(ApplicationProvider.getApplicationContext()).load() }
        .let { it.progress.getValue(it.settings.activeProfileId!!) }

    @Test fun aLessonWalksItsFiveStepsToResults() {
        open("Greetings")
        val cards = run.cards
        // One Next word tap fewer than there are cards, since the last card offers Let's play!
        // instead.
        repeat(cards.size - 1) { tap("Next word") }
        tap("Let's play!")
        var answered = 0
        val kinds = mutableSetOf<String>()
        // answered++ > 0 reads the count before raising it, so only the first HEAR answer is
        // wrong.
        while (run.step == Step.HEAR) {
            kinds += run.hear!!.question!!::class.simpleName!!
            answer(run.hear!!, right = answered++ > 0)
        }
        // New words are heard as pictures and as words.
        assertEquals(setOf("Picture", "Word"), kinds)
        assertEquals(0, app.progress.saidIt)
        repeat(cards.size) { tap("I said it!") }
        assertEquals(cards.size, app.progress.saidIt)
        while (run.step == Step.PLAY) { answer(run.play!!, true); answered++ }
        tap("I'll do it!")
        rule.onNodeWithText("Lesson complete!").assertIsDisplayed()
        // Only the first of all answers was wrong, so with 7 answers Results shows 6 beside
        // Correct and 7 beside Practiced.
        rule.onNode(hasText("${answered - 1}") and hasAnySibling(hasText("Correct"))).assertExists()
        rule.onNode(hasText("$answered") and hasAnySibling(hasText("Practiced"))).assertExists()
        // Polls the disk until the lesson is marked done and every card from it sits in box 2.
        rule.waitUntil { stored().let { p -> "greetings-1" in p.lessonsDone && cards.all { p.cards[it.id]?.box == 2 } } }
    }

    @Test fun resultsShowTheChunksMissionAndContinueHome() {
        // Every chunk open, as a grown-up can set; the lesson test walks the steps, so here the run
        // goes straight to USE.
        app.updateSettings(app.settings.copy(openAllLessons = true))
        // A null mission means this chunk's Results must show no Today's Mission text at all.
        for ((chunk, mission) in listOf("Greetings" to "Bonjou manman", "Vowel sounds" to null)) {
            open(chunk)
            // runOnIdle calls start on the main thread once Compose is idle, jumping the run to
            // its USE step.
            rule.runOnIdle { run.start(Step.USE) }
            tap("I'll do it!")
            rule.onNodeWithText("Lesson complete!").assertIsDisplayed()
            val shown = rule.onAllNodes(hasText("Today's Mission", substring = true)).fetchSemanticsNodes()
            assertEquals(mission != null, shown.isNotEmpty())
            mission?.let { rule.onNodeWithText(it).assertExists() }
            tap("CONTINUE")
            assertEquals(Screen.Home(), app.screen)
        }
    }

    @Test fun backClosesThePopupReturnsToTheLibraryAndLeavesFromThePath() {
        lateinit var activity: MainActivity
        // Captures the live activity so back presses go through its dispatcher, as the system
        // button would.
        scenario.onActivity { activity = it }
        fun back() { activity.onBackPressedDispatcher.onBackPressed(); rule.waitForIdle() }
        tap("Library", false)
        tap(app.content.stories[0].kreyolTitle!!)
        // Backing out of a story opened from the Library lands on the Library tab, not the path.
        back()
        assertEquals(Screen.Home(HomeTab.LIBRARY), app.screen)
        tap("Path", false)
        tap("Greetings")
        assertNotNull(app.popup)
        back()
        assertNull(app.popup)
        assertFalse(activity.isFinishing)
        // The test expects this back to leave Home() showing with the activity alive; only the
        // following back finishes it.
        back()
        assertEquals(Screen.Home(), app.screen)
        assertFalse(activity.isFinishing)
        back()
        assertTrue(activity.isFinishing)
    }
}
