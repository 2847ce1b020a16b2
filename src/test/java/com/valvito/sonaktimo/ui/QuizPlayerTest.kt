/*
 * Plays quizzes through the UI and checks the controller's progress afterwards. One test makes a
 * missed answer come back in Mix & Master; the other has every kind of question drawn across a
 * quiz and the sounds lesson. rule.answer picks a right or wrong choice for a runner's current
 * question, and Continue moves on. The runner is taken from the screen so the test can read which
 * question it asks next. Progress saved before launch decides which cards and questions get drawn.
 */
package com.valvito.sonaktimo.ui

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.valvito.sonaktimo.MainActivity
import com.valvito.sonaktimo.QuizRunner
import com.valvito.sonaktimo.Screen
import com.valvito.sonaktimo.Step
import com.valvito.sonaktimo.answer
import com.valvito.sonaktimo.clearStore
import com.valvito.sonaktimo.controller
import com.valvito.sonaktimo.createProfile
import com.valvito.sonaktimo.engine.CardProgress
import com.valvito.sonaktimo.engine.Question
import com.valvito.sonaktimo.engine.SkillTally
import com.valvito.sonaktimo.launchApp
import com.valvito.sonaktimo.saveChild
import com.valvito.sonaktimo.state.ProfileProgress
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
    private val app get() = scenario.controller()

    @Before fun empty() { clearStore() }

    // A screen left running would keep the next test's Compose from idling.
    @After fun stop() = scenario.close()

    /**
     * Taps the single clickable node with the text, scrolling it into view first.
     */
    private fun tap(text: String) = rule.onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()

    @Test fun aQuizFeedsBackBringsAMissBackAndEndsInResultsAndProgress() {
        scenario = rule.launchApp()
        rule.createProfile("Mia")
        // Meeting the unit's popup card makes it the one known card, so Mix & Master asks it.
        rule.onNodeWithText("Greetings · see the words").performClick()
        rule.onNodeWithContentDescription("Close").performClick()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("Mix & Master").performClick()
        val runner = (app.screen as Screen.Quiz).runner
        // A wrong first answer shows the comes-back note.
        rule.answer(runner, correct = false)
        rule.onNodeWithText("🔁 This one comes back later.").assertIsDisplayed()
        rule.onNodeWithText("Continue").performClick()
        // After Continue, the same card is asked again.
        assertEquals("cat-greetings", runner.question?.cardId)
        rule.answer(runner, correct = true)
        rule.onNodeWithText("Continue").performClick()
        rule.onNodeWithText("Lesson complete!").assertIsDisplayed()
        rule.onNodeWithText("Mix & Master").assertIsDisplayed()
        val p = app.progress
        // One miss and one hit leave the card in box 1, and LISTENING counts both attempts with
        // one correct.
        assertEquals(1, p.cards.getValue("cat-greetings").box)
        assertEquals(SkillTally(attempts = 2, correct = 1), p.skills["LISTENING"])
        assertEquals(1, p.sessions)
    }

    @Test fun everyKindOfQuestionIsDrawnAndAnswerable() {
        // Greetings done, three words with a sentence to build in box 3, and the sounds a and e confused twice before.
        saveChild(ProfileProgress(
            cards = mapOf("l1-greet-bonjou" to 3, "l1-greet-mesi" to 3, "l1-food-dlo" to 3, "l1-greet-orevwa" to 2, "l1-greet-tanpri" to 2)
                .mapValues { CardProgress(it.value) },
            confusions = mapOf("a-e" to 2), lessonsDone = setOf("greetings-1"),
        ))
        scenario = rule.launchApp()
        val seen = mutableSetOf<String>()
        /** Answers [runner]'s questions while [more], missing the first letter. */
        fun play(runner: () -> QuizRunner, more: () -> Boolean) {
            while (more()) {
                val q = runner().question!!
                seen += q::class.simpleName!!
                // seen already holds this question's kind when the choice is made. Letter
                // questions are therefore missed until a Twins question has appeared, and the
                // Twins question itself is answered right.
                rule.answer(runner(), correct = q !is Question.Letter || "Twins" in seen)
                rule.onNodeWithText("Continue").performClick()
            }
        }
        // Mix & Master on box 3 cards: recall, build, and a dialogue to answer.
        tap("Mix & Master")
        val mix = (app.screen as Screen.Quiz).runner
        // Runs until the quiz has no question left.
        play({ mix }) { mix.question != null }
        assertEquals(setOf("Recall", "Build", "Answer"), seen)
        tap("CONTINUE")
        // The sounds lesson hears pictures and letters; a missed letter brings its twins.
        tap("Vowel sounds")
        rule.onNodeWithContentDescription("Close").performClick()
        val run = (app.screen as Screen.Lesson).run
        repeat(run.cards.size - 1) { tap("Next word") }
        tap("Let's play!")
        // The runner is passed as a lambda so run.hear is read again on each turn.
        play({ run.hear!! }) { run.step == Step.HEAR }
        // seen is shared between both runs, so this checks their union.
        assertEquals(setOf("Recall", "Build", "Answer", "Picture", "Letter", "Twins"), seen)
    }
}
