package com.valvito.sonaktimo.ui

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.valvito.sonaktimo.MainActivity
import com.valvito.sonaktimo.QuizRunner
import com.valvito.sonaktimo.Screen
import com.valvito.sonaktimo.answer
import com.valvito.sonaktimo.clearStore
import com.valvito.sonaktimo.controller
import com.valvito.sonaktimo.createProfile
import com.valvito.sonaktimo.engine.CardProgress
import com.valvito.sonaktimo.engine.Question
import com.valvito.sonaktimo.engine.QuizSession
import com.valvito.sonaktimo.engine.Rung
import com.valvito.sonaktimo.engine.SkillTally
import com.valvito.sonaktimo.launchApp
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuizPlayerTest {
    @get:Rule val rule = createEmptyComposeRule()

    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun start() {
        clearStore()
        scenario = rule.launchApp()
        rule.createProfile("Mia")
    }

    // A screen left running would keep the next test's Compose from idling.
    @After fun stop() = scenario.close()

    @Test fun aLessonFromThePathOpensAfterItsPopup() {
        val app = scenario.controller()
        rule.onNodeWithText("Greetings").performClick()
        rule.onNodeWithText("Salitasyon").assertIsDisplayed()
        assertEquals(Screen.Home(), app.screen)
        rule.onNodeWithContentDescription("Close").performClick()
        rule.onNodeWithText("Word 1 of 4").assertIsDisplayed()
        assertEquals("greetings-1", (app.screen as Screen.Lesson).run.chunk.id)
    }

    @Test fun aQuizFeedsBackBringsAMissBackAndEndsInResultsAndProgress() {
        val app = scenario.controller()
        // Meeting the unit's popup card makes it the one known card, so Mix & Master asks it.
        rule.onNodeWithText("Greetings · see the words").performClick()
        rule.onNodeWithContentDescription("Close").performClick()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("Mix & Master").performClick()
        val runner = (app.screen as Screen.Quiz).runner
        rule.answer(runner, correct = false)
        rule.onNodeWithText("🔁 This one comes back later.").assertIsDisplayed()
        rule.onNodeWithText("Continue").performClick()
        assertEquals("cat-greetings", runner.question?.cardId)
        rule.answer(runner, correct = true)
        rule.onNodeWithText("Continue").performClick()
        rule.onNodeWithText("Lesson complete!").assertIsDisplayed()
        rule.onNodeWithText("Mix & Master").assertIsDisplayed()
        val p = app.progress
        assertEquals(1, p.cards.getValue("cat-greetings").box)
        assertEquals(SkillTally(attempts = 2, correct = 1), p.skills["LISTENING"])
        assertEquals(1, p.sessions)
    }

    @Test fun everyKindOfQuestionIsDrawnAndAnswerable() {
        val app = scenario.controller()
        val c = app.content
        val box3 = listOf("l1-greet-bonjou", "l1-greet-mesi", "l1-food-dlo").associateWith { CardProgress(box = 3) }
        val sessions = listOf(
            // Two new words heard: a picture and a word question.
            QuizSession(c, listOf("l1-greet-bonjou", "l1-greet-mesi"), emptyMap(), emptyMap(),
                allowedRungs = setOf(Rung.RECOGNIZE, Rung.LISTEN)),
            // A sound whose pair was confused before: a letter, missed, then its twins question.
            QuizSession(c, listOf("s-a"), emptyMap(), mapOf("a-e" to 2), allowedRungs = setOf(Rung.LISTEN)),
            // Known sentence words: recall and build, then a dialogue.
            QuizSession(c, box3.keys.toList(), box3, emptyMap()),
        )
        val seen = mutableSetOf<String>()
        sessions.forEach { s ->
            val runner = QuizRunner(s, app.voice) { _, _ -> }
            scenario.onActivity { app.screen = Screen.Quiz(runner, "Every kind") }
            while (true) {
                val q = runner.question ?: break
                val miss = q is Question.Letter && "Twins" !in seen
                seen += q::class.simpleName!!
                rule.answer(runner, correct = !miss)
                rule.onNodeWithText("Continue").performClick()
            }
        }
        assertEquals(setOf("Picture", "Word", "Letter", "Twins", "Recall", "Build", "Answer"), seen)
    }
}
