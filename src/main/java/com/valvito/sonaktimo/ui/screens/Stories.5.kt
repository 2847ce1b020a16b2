package com.valvito.sonaktimo.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valvito.sonaktimo.AppController
import com.valvito.sonaktimo.audio.en
import com.valvito.sonaktimo.audio.kr
import com.valvito.sonaktimo.data.Story
import com.valvito.sonaktimo.engine.StoryVocab
import com.valvito.sonaktimo.ui.components.Art
import com.valvito.sonaktimo.ui.components.ArtEmoji
import com.valvito.sonaktimo.ui.components.Pill
import com.valvito.sonaktimo.ui.theme.Pal
import com.valvito.sonaktimo.ui.theme.baloo

// The vocabulary page of a story: lists the story's words, marks those that have a lesson card,
// and lets the learner tap a word to hear it.
@Composable
private fun ColumnScope.StoryVocabPage(app: AppController, story: Story) {
    // Recomputed only when the story id changes, so a new story rebuilds the list while
    // recompositions reuse it.
    val items = remember(story.id) { StoryVocab.of(app.content, story) }
    // The word of the one expanded row, or null when none is open; keying on story.id closes it
    // when the story changes.
    var open by remember(story.id) { mutableStateOf<String?>(null) }
    val p = app.progress

    Column(
        Modifier
            .fillMaxWidth()
            .weight(1f)
            .padding(horizontal = 16.dp)
            .verticalScroll(rememberScrollState())
    ) {
        Text("Words from this story", color = Pal.navy, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold, fontFamily = baloo)
        Text(
            "Tap a word to hear it. Words with a card are real lessons in the app.",
            color = Pal.soft, fontWeight = FontWeight.SemiBold
        )
        for (v in items) {
            // A word counts as learned only if it has a card whose progress box is at least 1; a
            // card with no progress entry counts as box 0.
            val known = v.card != null && (p.cards[v.card.id]?.box ?: 0) >= 1
            // The outer vertical padding sits outside the shadow to space the cards; clickable
            // comes before the inner padding so the whole card is tappable.
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 5.dp)
                    .shadow(3.dp, RoundedCornerShape(22.dp))
                    .clip(RoundedCornerShape(22.dp))
                    .background(Color.White)
                    .clickable {
                        // Tapping the open word closes it and tapping another switches to it; the
                        // word is spoken on every tap, including the closing one.
                        open = if (open == v.word) null else v.word
                        app.voice.say(kr(v.spoken), en(v.english))
                    }
                    .padding(14.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    ArtEmoji(v.card?.let { Art.card(it) }, v.emoji, 52.dp, size = 34.sp)
                    Column(Modifier.padding(start = 12.dp).weight(1f)) {
                        Text(v.spoken, color = Pal.navy, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold, fontFamily = baloo)
                        Text(v.english, color = Pal.soft, fontWeight = FontWeight.Bold)
                    }
                    if (v.card != null) {
                        Pill(
                            if (known) "✓ Learned" else "Lesson card",
                            if (known) Pal.go else Pal.flagBlue
                        )
                    } else {
                        Pill("Story word", Pal.soft)
                    }
                }
                // Words without a card still toggle open but show nothing more.
                if (open == v.word && v.card != null) {
                    Spacer(Modifier.height(6.dp))
                    Text(v.card.hint, color = Pal.soft, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    // Only the Korean example is checked; a blank English side still shows.
                    if (v.card.useItKr.isNotBlank()) {
                        Text(
                            "${v.card.useItKr}  —  ${v.card.useItEn}",
                            color = Pal.flagBlue,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.clickable {
                                // This inner click plays the example sentence, not the word.
                                app.voice.say(kr(v.card.useItKr), en(v.card.useItEn))
                            }.padding(top = 4.dp)
                        )
                    }
                }
            }
        }
        Spacer(Modifier.height(10.dp))
    }
}
