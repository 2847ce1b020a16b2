package com.valvito.sonaktimo

import android.os.Looper
import android.speech.tts.TextToSpeech
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.valvito.sonaktimo.engine.Question
import com.valvito.sonaktimo.state.AppSettings
import com.valvito.sonaktimo.state.Profile
import com.valvito.sonaktimo.state.ProfileProgress
import com.valvito.sonaktimo.state.Store
import com.valvito.sonaktimo.state.dataStore
import kotlinx.coroutines.runBlocking
import androidx.datastore.preferences.core.edit
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.Locale

/** Empties the app's DataStore: the store outlives a test inside one Robolectric sandbox. */
fun clearStore() = runBlocking {
    ApplicationProvider.getApplicationContext<android.app.Application>().dataStore.edit { it.clear() }
}

/** What the app's DataStore holds now. */
fun savedState(): Store.Snapshot = runBlocking { Store(ApplicationProvider.getApplicationContext()).load() }

/** Saves one child, Mia, as the active profile with [progress], as an earlier run of the app would have. */
fun saveChild(progress: ProfileProgress) = runBlocking {
    val store = Store(ApplicationProvider.getApplicationContext())
    store.saveProfiles(listOf(Profile("p1", "Mia", 0, 0L)))
    store.saveProgress("p1", progress)
    store.saveSettings(AppSettings(activeProfileId = "p1"))
}

/** Starts MainActivity as the launcher does, starts its speech engine and waits until content and saved state have loaded. */
fun ComposeTestRule.launchApp(french: Boolean = true): ActivityScenario<MainActivity> {
    val scenario = ActivityScenario.launch(MainActivity::class.java)
    startSpeech(french)
    waitUntil(10_000) { onAllNodesWithText("Loading…").fetchSemanticsNodes().isEmpty() }
    return scenario
}

/** Makes a profile through the Profiles screen and waits for Home. */
fun ComposeTestRule.createProfile(name: String) {
    onNodeWithText("Your name").performTextInput(name)
    onNodeWithText("Let's go!").performScrollTo().performClick()
    waitForIdle()
}

/** The controller of the running activity. */
fun ActivityScenario<MainActivity>.controller(): AppController {
    var c: AppController? = null
    onActivity { c = androidx.lifecycle.ViewModelProvider(it)[AppViewModel::class.java].controller }
    return c!!
}

/**
 * Answers the voice's engine start as a device would (Robolectric never calls it by itself), with a
 * French and an English voice unless [french] is false. Robolectric's engine then finishes each
 * utterance as the main looper runs.
 */
fun startSpeech(french: Boolean = true) {
    if (french) ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE)
    ShadowTextToSpeech.addLanguageAvailability(Locale.US)
    shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
    shadowOf(Looper.getMainLooper()).idle()
}

/** Taps the right answer, or a wrong one, to the runner's question as a child would, and checks the feedback. */
fun ComposeTestRule.answer(runner: QuizRunner, correct: Boolean) {
    val q = runner.question!!
    val right = runner.session.correctAnswerOf(q)
    fun tap(text: String) = onNodeWithText(text).performScrollTo().performClick()
    when (q) {
        is Question.Picture -> onNodeWithContentDescription(q.choices.first { (it == q.card) == correct }.kreyol)
            .performScrollTo().performClick()
        is Question.Build -> {
            (if (correct) q.answer else q.answer.reversed()).forEach(::tap)
            tap("Check")
        }
        else -> {
            val choices = when (q) {
                is Question.Word -> q.choices
                is Question.Letter -> q.choices
                is Question.Recall -> q.choices
                is Question.Answer -> q.choices.map { it.answer }
                is Question.Twins -> listOf(q.a, q.b)
                else -> error("unknown question $q")
            }
            tap(choices.first { (it == right) == correct })
        }
    }
    onNodeWithText(if (correct) "Great job! 🎉" else "Not quite!").assertIsDisplayed()
}
