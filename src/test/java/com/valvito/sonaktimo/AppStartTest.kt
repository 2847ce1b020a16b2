/*
 * Checks what the app shows on launch from its saved DataStore. An empty store leads to the
 * profiles screen, and a saved active profile makes a fresh launch open Home for that child. Each
 * test launches the activity itself through ActivityScenario, so one test can close it and
 * relaunch against the same store.
 */
package com.valvito.sonaktimo

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * An empty rule owns no activity, so launchApp can start and close MainActivity as often as a
     * test needs.
     */
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * The store survives between tests in the sandbox, so each test starts from nothing.
     */
    @Before fun empty() { clearStore() }

    @Test fun firstStartShowsProfiles() {
        rule.launchApp().use { rule.onNodeWithText("Who's playing?").assertIsDisplayed() }
    }

    @Test fun aNewStartOpensHomeForTheSavedProfile() {
        val first = rule.launchApp()
        rule.createProfile("Mia")
        // The controller reaches Home as soon as the profile is made, before the store has written
        // it.
        assertTrue(first.controller().screen is Screen.Home)
        // The store writes off the main thread: wait for them before the activity goes away.
        rule.waitUntil(5_000) { savedState().let { s -> s.settings.activeProfileId != null && s.profiles.any { it.name == "Mia" } } }
        // Closing ends this activity, so the next launch must rebuild its state from the store
        // alone.
        first.close()
        rule.launchApp().use { second ->
            val app = second.controller()
            assertTrue(app.screen is Screen.Home)
            assertTrue(app.active?.name == "Mia")
        }
    }
}
