/*
 * Drives the home screens through MainActivity with Compose test finders: making, refusing and
 * deleting profiles, a child's buddy, name and own progress, the voice tip, the locked path and
 * today's adventure, the level hub and unit preview, and earning a sticker by mastering a unit.
 * Each test starts from an empty store and a launched activity; a test that needs another start
 * closes it, changes the speech engine or the store, and relaunches. The AppController, read
 * through the activity's view model, lets a test check the current screen and profiles beside what
 * is shown.
 */
package com.valvito.sonaktimo.ui

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ActivityScenario
import com.valvito.sonaktimo.MainActivity
import com.valvito.sonaktimo.Screen
import com.valvito.sonaktimo.answer
import com.valvito.sonaktimo.clearStore
import com.valvito.sonaktimo.controller
import com.valvito.sonaktimo.createProfile
import com.valvito.sonaktimo.engine.CardProgress
import com.valvito.sonaktimo.engine.Leitner
import com.valvito.sonaktimo.launchApp
import com.valvito.sonaktimo.saveChild
import com.valvito.sonaktimo.savedState
import com.valvito.sonaktimo.state.ProfileProgress
import com.valvito.sonaktimo.ui.components.ZanColor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class HomeScreensTest {
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * Tests that relaunch reassign it, so stop() closes whichever launch is current.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun start() {
        clearStore()
        // Launching after the clear makes every test begin on the profiles screen.
        scenario = rule.launchApp()
    }

    @After fun stop() = scenario.close()

    /**
     * Fails when the text is missing or matches more than one node.
     */
    private fun tap(text: String) = rule.onNodeWithText(text).performClick()

    @Test fun profilesAreNamedRefusedPastThreeAndDeleted() {
        val app = scenario.controller()
        rule.createProfile("Mia")
        tap("Switch")
        // Let's go! with no name entered still makes a profile, named Explorer 2 as the second
        // one.
        rule.onNodeWithText("Let's go!").performScrollTo().performClick()
        rule.onNodeWithText("Explorer 2").assertIsDisplayed()
        tap("Switch")
        rule.createProfile("Leo")
        tap("Switch")
        rule.createProfile("Zoe")
        // A fourth profile is refused with this message, and the list stays at three in creation
        // order.
        rule.onNodeWithText("All 3 spots are full! Delete one to add a new explorer.").assertIsDisplayed()
        assertEquals(listOf("Mia", "Explorer 2", "Leo"), app.profiles.map { it.name })
        // Deleting removes Leo from the screen and from the controller's list.
        rule.onNodeWithContentDescription("Delete Leo").performClick()
        rule.onNodeWithText("Leo").assertDoesNotExist()
        assertEquals(listOf("Mia", "Explorer 2"), app.profiles.map { it.name })
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE) // measures text for real
    @Test fun aChildHasItsBuddyItsWholeNameAndItsOwnProgress() {
        val app = scenario.controller()
        // Choosing the red buddy before creating the profile stores its ZanColor ordinal on the
        // profile.
        tap("wouj")
        rule.createProfile("Marie-Christelle")
        assertEquals(ZanColor.WOUJ.ordinal, app.active?.buddy)
        // The top bar shows the name's 16 characters whole.
        val layout = mutableListOf<TextLayoutResult>()
        // The semantics action hands over the laid-out text so its last line and its height can be
        // checked.
        rule.onNodeWithText("Marie-Christelle").performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layout) }
        assertFalse(layout[0].run { isLineEllipsized(lineCount - 1) || didOverflowHeight })
        // Mix & Master asks known cards: it is offered once the child has met one.
        rule.onNodeWithText("Mix & Master").assertDoesNotExist()
        // After the child opens and closes Greetings' word preview and goes back, Mix & Master is
        // offered.
        rule.onNodeWithText("Greetings · see the words").performScrollTo().performClick()
        rule.onNodeWithContentDescription("Close").performClick()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("Mix & Master").assertExists()
        tap("Switch")
        rule.createProfile("Leo")
        // Leo starts with no met cards, and switching back to Marie-Christelle brings hers back,
        // so progress is kept per profile.
        rule.onNodeWithText("Mix & Master").assertDoesNotExist()
        tap("Switch")
        tap("Marie-Christelle")
        rule.onNodeWithText("Mix & Master").assertExists()
    }

    @Test fun theVoiceTipShowsWithoutAFrenchVoiceUntilClosed() {
        scenario.close()
        // The reset clears the French voice added by the launch in start(), so the relaunch offers
        // English only.
        ShadowTextToSpeech.reset()
        scenario = rule.launchApp(french = false)
        rule.createProfile("Mia")
        rule.onNodeWithText("Zan needs a French voice").assertIsDisplayed()
        tap("Got it")
        rule.onNodeWithText("Zan needs a French voice").assertDoesNotExist()
        // Store writes happen off the main thread, so the test waits until the flag is saved
        // before closing.
        rule.waitUntil { savedState().settings.voiceTipShown }
        scenario.close()
        // The saved flag keeps the tip hidden on this launch, though French is still missing.
        scenario = rule.launchApp(french = false)
        rule.onNodeWithText("Zan needs a French voice").assertDoesNotExist()
    }

    @Test fun todaysAdventureOpensTheFirstLessonAndALockedNodeStaysShut() {
        val app = scenario.controller()
        rule.createProfile("Mia")
        // The Food node reports LOCKED, and tapping it leaves the screen on Home with no popup.
        rule.onNodeWithText("Food").performScrollTo()
            .assert(SemanticsMatcher.expectValue(SemanticsProperties.StateDescription, "LOCKED")).performClick()
        assertEquals(Screen.Home(), app.screen)
        assertNull(app.popup)
        rule.onNodeWithText("Today's adventure").performScrollTo().performClick()
        tap("I said it!")
        rule.onNodeWithText("Word 1 of 4").assertIsDisplayed()
        // The first lesson is the greetings unit's first chunk, with four words.
        assertEquals("greetings-1", (app.screen as Screen.Lesson).run.chunk.id)
    }

    @Test fun theLevelHubAndAUnitPreviewOpenFromThePathAndBackReturnsHome() {
        val app = scenario.controller()
        rule.createProfile("Mia")
        tap("Level 1")
        rule.onNodeWithText("Level 1 Starter").assertIsDisplayed()
        rule.onNodeWithContentDescription("Back").performClick()
        assertEquals(Screen.Home(), app.screen)
        rule.onNodeWithText("Greetings · see the words").performScrollTo().performClick()
        rule.onNodeWithContentDescription("Close").performClick()
        // Closing the popup leaves the greetings unit preview open, which lists the English words
        // such as "thank you".
        assertEquals(Screen.UnitPreview(app.content.unitByKey("greetings")), app.screen)
        rule.onNodeWithText("thank you").assertIsDisplayed()
        rule.onNodeWithContentDescription("Back").performClick()
        assertEquals(Screen.Home(), app.screen)
    }

    @Test fun masteringAUnitEarnsItsStickerAndMovesTheIslandOn() {
        // Closed first, so the next launch reads the progress saved below rather than the running
        // app's state.
        scenario.close()
        // Greetings done, each of its words right yesterday and in box 3: one more right answer masters it.
        val yesterday = Leitner.dayKey(System.currentTimeMillis() - Leitner.DAY_MS)
        saveChild(ProfileProgress(
            cards = listOf("l1-greet-bonjou", "l1-greet-mesi", "l1-greet-orevwa", "l1-greet-tanpri")
                .associateWith { CardProgress(3, correctDays = listOf(yesterday)) },
            lessonsDone = setOf("greetings-1"),
        ))
        scenario = rule.launchApp()
        val app = scenario.controller()
        // Reads the sticker count on the Stickers tab and the next sticker on the Island tab.
        fun stickers(earned: Int, next: String) {
            tap("Stickers")
            rule.onNodeWithText("$earned of 7 stickers").assertIsDisplayed()
            tap("Island")
            rule.onNodeWithText("Next sticker: $next").performScrollTo().assertIsDisplayed()
        }
        // Before the quiz, one of seven stickers is earned and Chatterbox is next.
        stickers(1, "Chatterbox")
        tap("Path")
        rule.onNodeWithText("Mix & Master").performScrollTo().performClick()
        val runner = (app.screen as Screen.Quiz).runner
        // The runner's question turns null once the quiz has nothing left to ask; each right
        // answer is followed by Continue.
        while (runner.question != null) {
            rule.answer(runner, correct = true)
            tap("Continue")
        }
        // CONTINUE ends the finished quiz.
        rule.onNodeWithText("CONTINUE").performScrollTo().performClick()
        // Mastering greetings raises the count to 2 and moves the next sticker on to Mango.
        stickers(2, "Mango")
    }
}
