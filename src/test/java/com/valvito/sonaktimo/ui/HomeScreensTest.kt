package com.valvito.sonaktimo.ui

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.valvito.sonaktimo.MainActivity
import com.valvito.sonaktimo.Screen
import com.valvito.sonaktimo.clearStore
import com.valvito.sonaktimo.controller
import com.valvito.sonaktimo.createProfile
import com.valvito.sonaktimo.launchApp
import com.valvito.sonaktimo.state.Store
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class HomeScreensTest {
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun start() {
        clearStore()
        scenario = rule.launchApp()
    }

    @After fun stop() = scenario.close()

    private fun tap(text: String) = rule.onNodeWithText(text).performClick()

    @Test fun profilesAreNamedRefusedPastThreeAndDeleted() {
        val app = scenario.controller()
        rule.createProfile("Mia")
        tap("Switch")
        rule.onNodeWithText("Let's go!").performScrollTo().performClick()
        rule.onNodeWithText("Explorer 2").assertIsDisplayed()
        tap("Switch")
        rule.createProfile("Leo")
        tap("Switch")
        rule.createProfile("Zoe")
        rule.onNodeWithText("All 3 spots are full! Delete one to add a new explorer.").assertIsDisplayed()
        assertEquals(listOf("Mia", "Explorer 2", "Leo"), app.profiles.map { it.name })
        rule.onNodeWithContentDescription("Delete Leo").performClick()
        rule.onNodeWithText("Leo").assertDoesNotExist()
        assertEquals(listOf("Mia", "Explorer 2"), app.profiles.map { it.name })
    }

    @Test fun theVoiceTipShowsWithoutAFrenchVoiceUntilClosed() {
        scenario.close()
        ShadowTextToSpeech.reset()
        scenario = rule.launchApp(french = false)
        rule.createProfile("Mia")
        rule.onNodeWithText("Zan needs a French voice").assertIsDisplayed()
        tap("Got it")
        rule.onNodeWithText("Zan needs a French voice").assertDoesNotExist()
        rule.waitUntil { runBlocking { Store(ApplicationProvider.getApplicationContext()).load() }.settings.voiceTipShown }
        scenario.close()
        scenario = rule.launchApp(french = false)
        rule.onNodeWithText("Zan needs a French voice").assertDoesNotExist()
    }

    @Test fun todaysAdventureOpensTheFirstLessonAndALockedNodeStaysShut() {
        val app = scenario.controller()
        rule.createProfile("Mia")
        rule.onNodeWithText("Food").performScrollTo()
            .assert(SemanticsMatcher.expectValue(SemanticsProperties.StateDescription, "LOCKED")).performClick()
        assertEquals(Screen.Home(), app.screen)
        assertNull(app.popup)
        rule.onNodeWithText("Today's adventure").performScrollTo().performClick()
        tap("I said it!")
        rule.onNodeWithText("Word 1 of 4").assertIsDisplayed()
        assertEquals("greetings-1", (app.screen as Screen.Lesson).run.chunk.id)
    }

    @Test fun eachTabShowsItsContentAndLibraryItemsOpenTheirScreens() {
        val app = scenario.controller()
        val c = app.content
        rule.createProfile("Mia")
        fun shows(text: String) = rule.onAllNodesWithText(text).onFirst().performScrollTo().assertIsDisplayed()
        tap("Island")
        c.islandAreas.forEach { shows(it.kreyol) }
        tap("Stickers")
        c.stickers.forEach { shows(it.kreyolName) }
        tap("Library")
        val items = c.stories.map { it.kreyolTitle!! to Screen.StoryReader(it.id) } +
            c.songs.map { it.titleKreyol!! to Screen.SongPlayer(it.id) } +
            c.conversations.map { it.category to Screen.Conversation(it.id) }
        items.forEach { (title, screen) ->
            rule.onNodeWithText(title).performScrollTo().performClick()
            assertEquals(screen, app.screen)
            rule.onNodeWithContentDescription("Back to the library").performClick()
        }
    }
}
