/*
 * Covers the grown-ups area behind its arithmetic gate: the gate itself, the Progress, Tips,
 * Credits and Settings tabs, deleting child profiles, and settings that must survive a restart.
 * Each test starts from a cleared store. launch records the scenario so stop can close it; the
 * nullable field lets stop do nothing if no launch happened. answerGate reads the sum off the
 * screen and types it. nodeStates reads the path's state descriptions to check which lessons are
 * open.
 */
package com.valvito.sonaktimo.ui

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.valvito.sonaktimo.BuildConfigInfo
import com.valvito.sonaktimo.MainActivity
import com.valvito.sonaktimo.ParentTab
import com.valvito.sonaktimo.Screen
import com.valvito.sonaktimo.clearStore
import com.valvito.sonaktimo.controller
import com.valvito.sonaktimo.createProfile
import com.valvito.sonaktimo.engine.CardProgress
import com.valvito.sonaktimo.engine.SkillTally
import com.valvito.sonaktimo.launchApp
import com.valvito.sonaktimo.saveChild
import com.valvito.sonaktimo.savedState
import com.valvito.sonaktimo.state.ProfileProgress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParentScreensTest {
    @get:Rule val rule = createEmptyComposeRule()

    private var scenario: ActivityScenario<MainActivity>? = null

    @Before fun empty() { clearStore() }

    @After fun stop() { scenario?.close() }

    private fun launch() = rule.launchApp().also { scenario = it }

    /** Answers the gate's "What is A + B?" with the sum plus [off]. */
    private fun answerGate(off: Int = 0) {
        // Takes the first text of the node containing What is and parses its two numbers; for What
        // is 3 + 4? with off 1 it types 8. The !! throws if no A + B pattern is found.
        val question = rule.onNode(hasText("What is ", substring = true)).fetchSemanticsNode()
            .config[SemanticsProperties.Text].first().text
        val (a, b) = Regex("""(\d+) \+ (\d+)""").find(question)!!.destructured
        rule.onNodeWithText("Answer").performTextInput("${a.toInt() + b.toInt() + off}")
        rule.onNodeWithText("Check").performClick()
    }

    /** The path's node states, top to bottom. */
    private fun nodeStates() = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.StateDescription))
        .fetchSemanticsNodes().map { it.config[SemanticsProperties.StateDescription] }

    @Test fun theGateLetsOnlyTheRightSumIntoTheGrownUpsTabs() {
        val app = launch().controller()
        rule.createProfile("Mia")
        rule.onNodeWithText("Grown-ups").performClick()
        // A sum one too high keeps the app on the gate for the Progress tab and shows the retry
        // message.
        answerGate(off = 1)
        rule.onNodeWithText("Not quite. Try again!").assertIsDisplayed()
        assertEquals(Screen.Gate(ParentTab.PROGRESS), app.screen)
        answerGate()
        rule.onNodeWithText("Mia's progress").assertIsDisplayed()
        rule.onNodeWithText("Tips").performClick()
        app.content.parentTips.forEach { rule.onNodeWithText("• ${it.tip}").assertIsDisplayed() }
        rule.onNodeWithText("Credits").performClick()
        // The Credits tab shows the version string from BuildConfigInfo.
        rule.onNodeWithText("Version ${BuildConfigInfo.VERSION}").assertIsDisplayed()
    }

    @Test fun deletingTheLastChildGoesToProfiles() {
        val app = launch().controller()
        rule.createProfile("Mia")
        rule.onNodeWithText("Switch").performClick()
        rule.createProfile("Leo")
        rule.onNodeWithText("Grown-ups").performClick()
        answerGate()
        rule.onNodeWithText("Settings").performClick()
        rule.onNodeWithContentDescription("Delete Leo").performScrollTo().performClick()
        // Deleting Leo while Mia remains keeps Settings open; deleting the last child moves to the
        // profile chooser.
        assertEquals(Screen.Parent(ParentTab.SETTINGS), app.screen)
        rule.onNodeWithContentDescription("Delete Mia").performScrollTo().performClick()
        rule.onNodeWithText("Who's playing?").assertIsDisplayed()
    }

    @Test fun openEveryLessonAndTheSpeedAreAppliedAndKeptAcrossARestart() {
        val first = launch()
        rule.createProfile("Mia")
        val app = first.controller()
        rule.onNodeWithText("Grown-ups").performClick()
        answerGate()
        rule.onNodeWithText("Settings").performClick()
        rule.onNodeWithText("Open every lesson").performClick()
        rule.onNodeWithContentDescription("Faster").performClick()
        // One Faster step gives 0.90, and two Slower steps then give 0.80, which fits steps of
        // 0.05 from a starting 0.85.
        assertEquals(0.90f, app.voice.kreyolRate, 0.001f)
        rule.onNodeWithContentDescription("Slower").performClick()
        rule.onNodeWithContentDescription("Slower").performClick()
        assertEquals(0.80f, app.voice.kreyolRate, 0.001f)
        rule.onNodeWithContentDescription("Back").performClick()
        // With every lesson open, the path shows the first node as CURRENT and every other node as
        // OPEN.
        val open = List(app.content.allChunks.size) { if (it == 0) "CURRENT" else "OPEN" }
        assertEquals(open, nodeStates())
        // The store writes off the main thread: wait for them before the activity goes away.
        rule.waitUntil(5_000) { savedState().settings.let { it.openAllLessons && it.kreyolRate == 0.80f } }
        first.close()
        // The second launch must rebuild the same node states and rate from what was saved.
        val second = launch()
        assertEquals(open, nodeStates())
        assertEquals(0.80f, second.controller().voice.kreyolRate, 0.001f)
    }

    @Test fun progressShowsTheLevelsOfTheStoredProgress() {
        // Progress is saved before launch, so the app starts with it already in the store.
        saveChild(ProfileProgress(
            cards = mapOf("l1-greet-bonjou" to CardProgress(box = 2)), saidIt = 40,
            skills = mapOf("LISTENING" to SkillTally(14, 12), "READING" to SkillTally(4, 3)),
        ))
        launch()
        rule.onNodeWithText("Grown-ups").performClick()
        answerGate()
        // The levels the test expects from that progress; Words known counts the one stored card.
        // Each line is scrolled into view first, since the list may run past the screen.
        listOf("Listening: Developing", "Reading: Exploring", "Speaking: Proficient", "Sentences: Beginning", "Words known: 1")
            .forEach { rule.onNodeWithText(it).performScrollTo().assertIsDisplayed() }
    }
}
