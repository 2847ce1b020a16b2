package com.valvito.sonaktimo.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valvito.sonaktimo.AppController
import com.valvito.sonaktimo.audio.kr
import com.valvito.sonaktimo.data.Story
import com.valvito.sonaktimo.data.StoryPage
import com.valvito.sonaktimo.ui.components.Art
import com.valvito.sonaktimo.ui.components.ArtOr
import com.valvito.sonaktimo.ui.components.HearButton
import com.valvito.sonaktimo.ui.theme.Pal
import kotlinx.coroutines.delay

// This file holds the part of the stories screen that draws one story page:
// the illustration, the highlighted Kreyol line, the optional English line,
// the hear button, the English toggle and the read-to-me switch.
@Composable private fun ColumnScope.StoryPageView(
    app: AppController, story: Story, page: StoryPage, n: Int, lay: StoryLayout,
    readToMe: Boolean, setReadToMe: (Boolean) -> Unit, animate: Boolean,
) {
    val context = LocalContext.current
    val narrator = rememberNarrator(app.voice)
    // Keyed on story and page, so replay drops back to 0 on every new page, marking the next play
    // as automatic.
    var replay by remember(story.id, n) { mutableIntStateOf(0) }
    // Keyed only on the story, so the English toggle carries across pages and resets to on for a
    // new story.
    var showEnglish by remember(story.id) { mutableStateOf(true) }

    // Voice the line when animating (replayed, read-to-me, or past the first page). In read-to-me
    // mode, once the line has been read, move on to the next page (or the vocab page after the last).
    LaunchedEffect(story.id, n, replay, readToMe) {
        // The first page (n = 0) plays only after a tap or in read-to-me mode, and nothing plays
        // while animate is false.
        if (!(animate && (replay > 0 || readToMe || n >= 1))) return@LaunchedEffect
        narrator.play(page.kreyol)
        // A tap raises replay above 0, so it only repeats the line and never turns the page again;
        // only the automatic read advances.
        if (readToMe && replay == 0) {
            // Leaves a 900 ms pause after play returns before the page turns.
            delay(900)
            // For example, with lay.n = 3, page 2 goes to 3 and page 3 goes to the vocab page.
            app.storyPage(story.id, if (n < lay.n) n + 1 else lay.vocabPage)
        }
    }

    // weight(1f) takes the height left in the parent column, and the scroll lets long lines and
    // large art overflow it.
    Column(Modifier.fillMaxWidth().weight(1f).padding(horizontal = 16.dp).verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally) {
        // Scene: the page illustration, or the scene emojis when no art is bundled.
        val aspect = if (Art.has(context.assets, Art.storyPage(story, n))) Modifier.aspectRatio(4f / 3f) else Modifier.height(210.dp)
        Box(Modifier.fillMaxWidth().then(aspect)
            .shadow(6.dp, RoundedCornerShape(28.dp))
            .clip(RoundedCornerShape(28.dp))
            .background(Brush.verticalGradient(listOf(Color(0xFFFFF4D6), Color(0xFFC9ECFF)))),
            contentAlignment = Alignment.Center) {
            ArtOr(Art.storyPage(story, n), Modifier.fillMaxSize(), 720.dp,
                fallback = {
                    Text(sceneEmojis(page.illustration), fontSize = 64.sp, textAlign = TextAlign.Center,
                        modifier = Modifier.padding(16.dp))
                })
        }
        Spacer(Modifier.height(14.dp))

        // Line: tap to hear it again; the English line shows while the toggle is on.
        Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp)).background(Color.White)
            .border(2.dp, Pal.line, RoundedCornerShape(24.dp))
            .clickable { replay++ }.padding(14.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            HighlightedLine(page.kreyol, focusWordIndex = narrator.wordIndex, size = 30,
                baseColor = Pal.navy, accent = Pal.sun, align = TextAlign.Center,
                speak = { w -> app.voice.say(w.kr()) }, canSpeak = { word -> app.voice.hasKreyol(word) })
            if (showEnglish) Text(page.english, color = Pal.soft, fontSize = 18.sp, fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center, modifier = Modifier.padding(top = 6.dp))
        }
        Spacer(Modifier.height(10.dp))

        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // Does the same as tapping the line: raising replay reruns the effect above.
            HearButton(Modifier.width(240.dp), "Hear this line") { replay++ }
            Text(if (showEnglish) "English: ON" else "English: off",
                fontWeight = FontWeight.ExtraBold,
                color = Pal.navy, modifier = Modifier.clip(RoundedCornerShape(50)).background(Pal.line)
                    .clickable { showEnglish = !showEnglish }.padding(horizontal = 14.dp, vertical = 10.dp))
        }
        Spacer(Modifier.height(8.dp))
        ReadToMeToggle(readToMe, setReadToMe)
        Spacer(Modifier.height(8.dp))
    }
}
