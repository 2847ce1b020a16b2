/*
 * Drives the Library tab end to end: paging a story, read-to-me mode, singing a song, and
 * listening to and taking turns in a conversation. Speech goes through Robolectric's TextToSpeech
 * shadow. holdSpeech swaps the app's progress listener for one that forwards each start at once
 * but keeps each done id in held. A line therefore ends only when endLine passes its id to the
 * app's own listener. pass advances the Compose clock and the main looper in 50 ms steps, and the
 * tests check what has been spoken since the before mark and when the screen or stored progress
 * changes.
 */
package com.valvito.sonaktimo.ui

import android.os.Looper.getMainLooper
import android.speech.tts.UtteranceProgressListener
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.valvito.sonaktimo.AppController
import com.valvito.sonaktimo.HomeTab
import com.valvito.sonaktimo.MainActivity
import com.valvito.sonaktimo.Screen
import com.valvito.sonaktimo.clearStore
import com.valvito.sonaktimo.controller
import com.valvito.sonaktimo.createProfile
import com.valvito.sonaktimo.launchApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

/** The Library's jobs: reading a story, singing a song, playing a conversation. */
@RunWith(RobolectricTestRunner::class)
class LibraryJobTest {
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var scenario: ActivityScenario<MainActivity>
    private lateinit var app: AppController
    /**
     * The last TextToSpeech instance created, which the tests treat as the app's engine.
     */
    private val engine get() = ShadowTextToSpeech.getLastTextToSpeechInstance()
    private val said get() = shadowOf(engine).spokenTextList
    private lateinit var device: UtteranceProgressListener
    /**
     * Ids whose onDone was intercepted and not yet passed on.
     */
    private val held = mutableListOf<String>()
    /**
     * Size of the spoken list when holding began, so spoken() returns only later lines.
     */
    private var before = 0

    @Before fun start() {
        clearStore()
        scenario = rule.launchApp()
        app = scenario.controller()
        rule.createProfile("Mia")
        tap("Library")
    }

    @After fun stop() = scenario.close()

    private fun tap(text: String, scroll: Boolean = false) {
        // Taps the first matching clickable node, since the same text may sit on more than one
        // node; scrolling is off unless asked for.
        rule.onAllNodes(hasText(text) and hasClickAction()).onFirst().apply { if (scroll) performScrollTo() }.performClick()
        rule.waitForIdle()
    }

    /** From here on each utterance starts but ends only at [endLine], as a device's ends once spoken. */
    private fun holdSpeech() {
        // Must run before the listener is replaced, or the shadow would hand back the wrapper
        // below instead of the app's listener.
        device = shadowOf(engine).utteranceProgressListener
        before = said.size
        engine.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(id: String) = device.onStart(id)
            override fun onDone(id: String) { held += id }
            // An error is held just like a normal end.
            @Deprecated("") override fun onError(id: String) = onDone(id)
        })
    }

    /**
     * Ends the most recently held utterance; removeAt throws if nothing is held.
     */
    private fun endLine() = device.onDone(held.removeAt(held.lastIndex))

    private fun spoken() = said.drop(before)

    /** Lets [ms] pass on the Compose clock, running the main looper as it goes. */
    private fun pass(ms: Long) = repeat((ms / 50).toInt()) {
        rule.mainClock.advanceTimeBy(50)
        shadowOf(getMainLooper()).idle()
    }

    /** Each line is spoken only after the one before it has ended. */
    private fun speakEach(lines: List<String>) = lines.indices.forEach { i ->
        pass(5_000)
        assertEquals(lines.take(i + 1), spoken())
        endLine()
    }

    @Test fun aStoryPagesFromCoverToDoneAndIsMarkedRead() {
        // Picks a story with a culture note so the final note page exists.
        val story = app.content.stories.first { it.cultureNote.isNotBlank() }
        tap(story.kreyolTitle!!, true)
        rule.onNodeWithText(story.titleEnglish!!).assertIsDisplayed()
        story.pages.forEach { tap("Next"); rule.onNodeWithText(it.english).assertIsDisplayed() }
        tap("Next")
        rule.onNodeWithText("Words from this story").assertIsDisplayed()
        tap("Next")
        val answer = story.questions[0].answer
        // The first question's answer stays hidden until Show me is tapped.
        rule.onNodeWithText(answer).assertDoesNotExist()
        tap("Show me", true)
        rule.onNodeWithText(answer).assertIsDisplayed()
        tap("Next")
        rule.onNodeWithText(story.cultureNote).assertIsDisplayed()
        tap("Done")
        assertEquals(Screen.Home(HomeTab.LIBRARY), app.screen)
        assertTrue(story.id in app.progress.storiesRead)
        // Once read, the Library shows the title together with ✅.
        rule.onNode(hasText(story.kreyolTitle!!) and hasText("✅")).assertExists()
    }

    @Test fun readToMeTurnsThePageOnceTheLineIsSpoken() {
        val story = app.content.stories[0]
        tap(story.kreyolTitle!!, true)
        tap("📖 Read to me: off", true)
        holdSpeech()
        tap("Next")
        speakEach(listOf(story.pages[0].kreyol))
        // After the first line ends the reader still shows page 1; the page turns only after a
        // further pause of up to 1.5 s.
        assertEquals(Screen.StoryReader(story.id, 1), app.screen)
        pass(1_500)
        assertEquals(Screen.StoryReader(story.id, 2), app.screen)
    }

    @Test fun singItSingsEachLineInTurnThenMarksTheSong() {
        val song = app.content.songs[0]
        tap(song.titleKreyol!!, true)
        holdSpeech()
        tap("Sing it")
        // The song is marked only after its last line ends and a pause follows.
        assertFalse(song.id in app.progress.songsSung)
        speakEach(song.lines.map { it.kreyol })
        pass(2_000)
        assertTrue(song.id in app.progress.songsSung)
    }

    @Test fun aConversationIsListenedToThenTakenInTurn() {
        val talk = app.content.conversations.first { it.category == "Dlo ak Pen" }
        val lines = talk.lines.map { it.kreyol }
        tap(talk.setting, true)
        holdSpeech()
        tap("Listen")
        speakEach(lines)
        pass(1_000)
        assertTrue(talk.id in app.progress.conversationsDone)
        // Resets the mark so spoken() counts only the turn-taking run.
        before = said.size
        tap("Your turn")
        speakEach(lines.take(1))
        pass(1_000)
        rule.onNodeWithText("Your turn! Say it out loud", substring = true).assertIsDisplayed()
        // After the app's first line, the prompt shows and nothing more is spoken during the
        // child's pause.
        assertEquals(lines.take(1), spoken())
        pass(3_000)
        // Three seconds later the app goes on to the next line without any input.
        assertEquals(lines.take(2), spoken())
        endLine(); pass(1_000); endLine(); pass(1_000)
        rule.onNodeWithText("Your turn! Say it out loud", substring = true).assertIsDisplayed()
        // Stopped in the child's pause, the prompt goes with the run.
        tap("Stop")
        rule.onNodeWithText("Your turn! Say it out loud", substring = true).assertDoesNotExist()
    }
}
