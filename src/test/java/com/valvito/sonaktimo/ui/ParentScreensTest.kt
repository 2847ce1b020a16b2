package com.valvito.sonaktimo.ui

import android.app.Application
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
import androidx.test.core.app.ApplicationProvider
import com.valvito.sonaktimo.MainActivity
import com.valvito.sonaktimo.ParentTab
import com.valvito.sonaktimo.Screen
import com.valvito.sonaktimo.clearStore
import com.valvito.sonaktimo.controller
import com.valvito.sonaktimo.createProfile
import com.valvito.sonaktimo.engine.CardProgress
import com.valvito.sonaktimo.engine.SkillTally
import com.valvito.sonaktimo.launchApp
import com.valvito.sonaktimo.state.AppSettings
import com.valvito.sonaktimo.state.Profile
import com.valvito.sonaktimo.state.ProfileProgress
import com.valvito.sonaktimo.state.Store
import kotlinx.coroutines.runBlocking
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
    private val store = Store(ApplicationProvider.getApplicationContext<Application>())

    private var scenario: ActivityScenario<MainActivity>? = null

    @Before fun empty() { clearStore() }

    @After fun stop() { scenario?.close() }

    private fun launch() = rule.launchApp().also { scenario = it }

    /** Answers the gate's "What is A + B?" with the sum plus [off]. */
    private fun answerGate(off: Int = 0) {
        val question = rule.onNode(hasText("What is ", substring = true)).fetchSemanticsNode()
            .config[SemanticsProperties.Text].first().text
        val (a, b) = Regex("""(\d+) \+ (\d+)""").find(question)!!.destructured
        rule.onNodeWithText("Answer").performTextInput("${a.toInt() + b.toInt() + off}")
        rule.onNodeWithText("Check").performClick()
    }

    /** The path's node states, top to bottom. */
    private fun nodeStates() = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.StateDescription))
        .fetchSemanticsNodes().map { it.config[SemanticsProperties.StateDescription] }

    @Test fun theGateKeepsAWrongSumOutAndLetsTheRightOneIn() {
        val app = launch().controller()
        rule.createProfile("Mia")
        rule.onNodeWithText("Grown-ups").performClick()
        answerGate(off = 1)
        rule.onNodeWithText("Not quite. Try again!").assertIsDisplayed()
        assertEquals(Screen.Gate(ParentTab.PROGRESS), app.screen)
        answerGate()
        rule.onNodeWithText("Mia's progress").assertIsDisplayed()
    }

    @Test fun openEveryLessonAndTheSpeedAreAppliedAndKeptAcrossARestart() {
        val first = launch()
        rule.createProfile("Mia")
        val app = first.controller()
        // The gate opens the tab it was asked for.
        first.onActivity { app.openParents(ParentTab.SETTINGS) }
        answerGate()
        rule.onNodeWithText("Open every lesson").performClick()
        rule.onNodeWithContentDescription("Faster").performClick()
        assertEquals(0.90f, app.voice.kreyolRate, 0.001f)
        rule.onNodeWithContentDescription("Slower").performClick()
        rule.onNodeWithContentDescription("Slower").performClick()
        assertEquals(0.80f, app.voice.kreyolRate, 0.001f)
        rule.onNodeWithContentDescription("Back").performClick()
        val open = List(app.content.allChunks.size) { if (it == 0) "CURRENT" else "OPEN" }
        assertEquals(open, nodeStates())
        // The store writes off the main thread: wait for them before the activity goes away.
        rule.waitUntil(5_000) { runBlocking { store.load().settings }.let { it.openAllLessons && it.kreyolRate == 0.80f } }
        first.close()
        val second = launch()
        assertEquals(open, nodeStates())
        assertEquals(0.80f, second.controller().voice.kreyolRate, 0.001f)
    }

    @Test fun progressShowsTheLevelsOfTheStoredProgress() {
        runBlocking {
            store.saveProfiles(listOf(Profile("p1", "Mia", 0, 0L)))
            store.saveProgress("p1", ProfileProgress(
                cards = mapOf("l1-greet-bonjou" to CardProgress(box = 2)), saidIt = 40,
                skills = mapOf("LISTENING" to SkillTally(14, 12), "READING" to SkillTally(4, 3)),
            ))
            store.saveSettings(AppSettings(activeProfileId = "p1"))
        }
        launch()
        rule.onNodeWithText("Grown-ups").performClick()
        answerGate()
        listOf("Listening: Developing", "Reading: Exploring", "Speaking: Proficient", "Sentences: Beginning", "Words known: 1")
            .forEach { rule.onNodeWithText(it).performScrollTo().assertIsDisplayed() }
    }
}
