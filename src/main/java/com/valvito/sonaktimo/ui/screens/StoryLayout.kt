package com.valvito.sonaktimo.ui.screens

import com.valvito.sonaktimo.data.Story

/**
 * Positions of the special reader pages that follow the story pages.
 *
 * With N story pages:
 *   N+1     → vocabulary page
 *   N+2     → questions page
 *   N+3     → culture page   (optional — only present when story.cultureNote is non-blank)
 */
class StoryLayout(val story: Story) {
    val n = story.pages.size

    // Indices are derived.  culturePage == -1 when the story has no culture note.
    val vocabPage = n + 1
    val questionsPage = n + 2
    /**
     * Blank or whitespace-only notes count as absent. With 4 story pages and a note: vocab 5,
     * questions 6, culture 7, total 8; without a note, total 7.
     */
    val culturePage = if (story.cultureNote.isNotBlank()) n + 3 else -1

    // Index of the final page: the culture page if present, otherwise the questions page.
    val last = if (culturePage > 0) culturePage else questionsPage

    // Total page count.
    val total = last + 1
}
