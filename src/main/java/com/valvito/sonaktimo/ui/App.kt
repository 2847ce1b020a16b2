package com.valvito.sonaktimo.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.valvito.sonaktimo.AppController
import com.valvito.sonaktimo.HomeTab
import com.valvito.sonaktimo.Screen
import com.valvito.sonaktimo.ui.screens.CategoryPopup
import com.valvito.sonaktimo.ui.screens.ConversationScreen
import com.valvito.sonaktimo.ui.screens.HomeScreen
import com.valvito.sonaktimo.ui.screens.LessonScreen
import com.valvito.sonaktimo.ui.screens.LevelHubScreen
import com.valvito.sonaktimo.ui.screens.ParentGateScreen
import com.valvito.sonaktimo.ui.screens.ParentScreen
import com.valvito.sonaktimo.ui.screens.ProfilesScreen
import com.valvito.sonaktimo.ui.screens.QuizScreen
import com.valvito.sonaktimo.ui.screens.ResultsScreen
import com.valvito.sonaktimo.ui.screens.SongPlayerScreen
import com.valvito.sonaktimo.ui.screens.StoryReaderScreen
import com.valvito.sonaktimo.ui.screens.UnitPreviewScreen
import com.valvito.sonaktimo.ui.theme.SonTheme

@Composable
fun SonApp(app: AppController, animate: Boolean = true) {
  SonTheme {
    // The popup is drawn after the screen inside this Box, so it sits on top.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
      // Level2 is shown as the level hub fixed at level 2.
      when (val s = app.screen) {
        is Screen.Profiles -> ProfilesScreen(app, animate)
        is Screen.Home -> HomeScreen(app, s.tab, animate)
        is Screen.Lesson -> LessonScreen(app, s.run, animate)
        is Screen.Quiz -> QuizScreen(app, s.runner, s.title, animate)
        is Screen.Results -> ResultsScreen(app, s.summary, animate)
        is Screen.UnitPreview -> UnitPreviewScreen(app, s.unit, animate)
        is Screen.Level2 -> LevelHubScreen(app, 2)
        is Screen.LevelHub -> LevelHubScreen(app, s.level)
        is Screen.StoryReader -> StoryReaderScreen(app, s.storyId, s.page, animate)
        is Screen.SongPlayer -> SongPlayerScreen(app, s.songId, animate)
        is Screen.Conversation -> ConversationScreen(app, s.id, animate)
        is Screen.Gate -> ParentGateScreen(app, s.then)
        is Screen.Parent -> ParentScreen(app, s.tab)
      }
      // The category popup overlays any screen.
      app.popup?.let { CategoryPopup(it, app, animate) }
    }
    // Back returns to Home from other screens instead of leaving the app. Disabled on
    // Profiles and on the Home PATH tab (unless a popup is open), so back leaves the app there.
    val screen = app.screen
    // The only screens where back leaves the app are Profiles and the Home PATH tab.
    val backEnabled = screen !is Screen.Profiles &&
        !(screen is Screen.Home && screen.tab == HomeTab.PATH)
    // Enabled whenever a popup is open, even on Profiles or the Home PATH tab, so back closes the
    // popup there before it can leave the app.
    BackHandler(enabled = backEnabled || app.popup != null) {
      // Order matters: the popup check must come first, or back would change screens with the
      // popup still open.
      when {
        // A popup sits above its screen — back closes the popup, not leaving the screen.
        app.popup != null -> app.closePopup(false)
        // Stories, songs and conversations go back to the Library tab.
        screen is Screen.StoryReader ||
          screen is Screen.SongPlayer ||
          screen is Screen.Conversation -> app.home(HomeTab.LIBRARY)
        // Reached only for a Home tab other than PATH, since PATH disables the handler.
        screen is Screen.Home -> app.home()
        else -> app.home()
      }
    }
  }
}
