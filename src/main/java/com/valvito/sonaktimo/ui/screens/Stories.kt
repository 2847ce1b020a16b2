package com.valvito.sonaktimo.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valvito.sonaktimo.AppController
import com.valvito.sonaktimo.HomeTab
import com.valvito.sonaktimo.ui.components.ChunkyButton
import com.valvito.sonaktimo.ui.components.Pill
import com.valvito.sonaktimo.ui.components.RoundIconButton
import com.valvito.sonaktimo.ui.theme.Pal
import com.valvito.sonaktimo.ui.theme.baloo

/** Reader for one story: a title header, the current page, and back / next navigation. */
@Composable
fun StoryReaderScreen(app: AppController, storyId: String, page: Int, animate: Boolean = true) {
    // An unknown storyId renders nothing at all, because this returns before any layout is
    // emitted.
    val story = app.content.stories.firstOrNull { it.id == storyId } ?: return
    // Keyed on storyId, so the layout is built once per story and reused as the page changes.
    val lay = remember(storyId) { StoryLayout(story) }
    // Read-to-me is kept across pages of the same story and resets to off when a different story
    // opens.
    var readToMe by remember(storyId) { mutableStateOf(false) }

    Column(
        Modifier.fillMaxSize().background(Pal.cream).statusBarsPadding(),
    ) {
        Row(
            Modifier.fillMaxWidth().padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RoundIconButton(
                emoji = "⬅️", size = 50.dp,
                contentDescription = "Back to the library",
            ) { app.voice.stop(); app.home(HomeTab.LIBRARY) }
            Text(
                story.kreyolTitle ?: story.title,
                fontFamily = baloo, fontWeight = FontWeight.ExtraBold, fontSize = 22.sp,
                color = Pal.navy, maxLines = 2, modifier = Modifier.padding(start = 10.dp).weight(1f),
            )
            Pill("Level ${story.level}", if (story.level == 1) Pal.go else Pal.flagBlue)
        }

        // Page 0 is the cover, then the story pages, then vocab, questions and culture.
        when {
            page == 0 -> StoryCover(app, story, readToMe, { readToMe = it }, animate)
            // Screen pages are 1-based here, so page 1 shows story.pages[0] and page lay.n shows
            // the last story page.
            page in 1..lay.n -> StoryPageView(app, story, story.pages[page - 1], page, lay, readToMe, { readToMe = it }, animate)
            page == lay.vocabPage -> StoryVocabPage(app, story)
            page == lay.questionsPage -> StoryQuestions(app, story)
            else -> StoryCulture(app, story)
        }

        Spacer(Modifier.height(8.dp))
        Row(
            Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // On the cover, a spacer of the same 120 dp width keeps the counter and Next button
            // where they sit on later pages.
            if (page > 0) {
                ChunkyButton("Back", fill = Pal.choice, shadow = Pal.choiceDeep,
                    modifier = Modifier.width(120.dp), height = 56.dp, fontSize = 20.sp,
                ) { app.voice.stop(); readToMe = false; app.storyPage(storyId, page - 1) }
            } else Spacer(Modifier.width(120.dp))

            // Shows a 1-based counter, so the cover reads as "1 / total".
            Text("${page + 1} / ${lay.total}", color = Pal.soft, fontWeight = FontWeight.ExtraBold)

            ChunkyButton(
                if (page >= lay.last) "Done" else "Next",
                fill = Pal.go, shadow = Pal.goDeep,
                modifier = Modifier.width(140.dp), height = 56.dp, fontSize = 20.sp,
            ) {
                // Narration is stopped before any navigation so audio from this page does not
                // carry over.
                app.voice.stop()
                // The story is marked finished before returning to the library.
                if (page >= lay.last) { app.finishStory(storyId); app.home(HomeTab.LIBRARY) }
                else app.storyPage(storyId, page + 1)
            }
        }
    }
}
