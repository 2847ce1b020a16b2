package com.valvito.sonaktimo.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valvito.sonaktimo.AppController
import com.valvito.sonaktimo.data.Story
import com.valvito.sonaktimo.engine.StoryVocab
import com.valvito.sonaktimo.ui.components.Art
import com.valvito.sonaktimo.ui.components.ArtOr
import com.valvito.sonaktimo.ui.components.HearButton
import com.valvito.sonaktimo.ui.theme.Pal

// ── Story ──────────────────────────────────────────────────────────

@Composable
private fun ColumnScope.StoryCover(
    app: AppController,
    story: Story,
    readToMe: Boolean,
    setReadToMe: (Boolean) -> Unit,
    animate: Boolean,
) {
    // Tap the big title (or the hear button) to hear it read aloud with
    // word-follow; the English title sits just below as the support translation.
    val narrator = rememberNarrator(app.voice)
    // Shared by the title tap and the hear button, so both take the same play path.
    var tick by remember { mutableIntStateOf(0) }
    // Falls back to the plain title when there is no Kreyòl title. The narrator and the
    // highlighted line use this same string, which keeps wordIndex aligned with the words shown.
    val title = story.kreyolTitle ?: story.title
    // The tick > 0 check stops the title from playing on first composition, so it is only read
    // after a tap. Each tap changes the key, which cancels the running effect and starts a new
    // one, so repeat taps restart the reading.
    LaunchedEffect(tick) {
        if (tick > 0) narrator.play(title)
    }
    Column(
        Modifier
            .fillMaxWidth()
            .weight(1f)
            .padding(20.dp)
            .shadow(8.dp, RoundedCornerShape(32.dp))
            .clip(RoundedCornerShape(32.dp))
            .background(Brush.verticalGradient(listOf(Pal.flagBlue, Pal.navy)))
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // Page index 0 serves as the cover art.
        val cover = Art.storyPage(story, 0)
        ArtOr(
            cover,
            Modifier
                .fillMaxWidth(0.86f)
                .aspectRatio(4f / 3f)
                .clip(RoundedCornerShape(24.dp)),
            420.dp,
        ) {
            // Used when there is no cover art; a blank emoji shows the book instead.
            Text(story.emoji.ifBlank { "📖" }, fontSize = 96.sp)
        }
        Spacer(Modifier.height(8.dp))
        HighlightedLine(
            title,
            narrator.wordIndex,
            34,
            Color.White,
            Pal.sun,
            TextAlign.Center,
            Modifier
                .clickable { tick++ }
                .padding(8.dp),
        )
        // Repeats the plain title when there is no English title.
        Text(
            story.titleEnglish ?: story.title,
            color = Pal.sun,
            fontWeight = FontWeight.ExtraBold,
            fontSize = 20.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(8.dp),
        )
        // The word count is worked out again from app.content on every recomposition.
        Text(
            "${story.pages.size} pages · ${story.questions.size} questions · ${
                StoryVocab.of(app.content, story).size
            } words",
            color = Color.White.copy(alpha = 0.85f),
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(14.dp))
        HearButton(Modifier.width(220.dp), "Hear the title") { tick++ }
        Spacer(Modifier.height(10.dp))
        ReadToMeToggle(readToMe, setReadToMe, onDark = true)
    }
}
