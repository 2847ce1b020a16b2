/*
 * Sealed set of destinations the app can show. Each variant carries what its screen needs, such as
 * a level number, a running lesson or quiz, content ids or a parent tab.
 */
package com.valvito.sonaktimo

import com.valvito.sonaktimo.data.LessonUnit

sealed interface Screen {
    data object Profiles : Screen
    /**
     * Opens on the path tab unless a tab is given.
     */
    data class Home(val tab: HomeTab = HomeTab.PATH) : Screen
    data class LevelHub(val level: Int) : Screen
    @Deprecated("Use LevelHub")
    data object Level2 : Screen
    data class Lesson(val run: LessonRun) : Screen
    data class Quiz(val runner: QuizRunner, val title: String) : Screen
    data class UnitPreview(val unit: LessonUnit) : Screen
    data class Results(val summary: SessionSummary) : Screen
    /**
     * Starts on page zero, and songs on line zero, unless another position is given.
     */
    data class StoryReader(val storyId: String, val page: Int = 0) : Screen
    data class SongPlayer(val songId: String, val line: Int = 0) : Screen
    data class Conversation(val id: String) : Screen
    data class Parent(val tab: ParentTab = ParentTab.PROGRESS) : Screen
    /** Gate in front of the parent area; [then] is the tab to open once passed. */
    data class Gate(val then: ParentTab) : Screen
}
