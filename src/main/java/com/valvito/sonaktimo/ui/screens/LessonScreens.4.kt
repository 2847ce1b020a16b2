package com.valvito.sonaktimo.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valvito.sonaktimo.AppController
import com.valvito.sonaktimo.LessonRun
import com.valvito.sonaktimo.data.Card
import com.valvito.sonaktimo.ui.components.GoButton
import com.valvito.sonaktimo.ui.components.HearButton
import com.valvito.sonaktimo.ui.components.SpeechBubble
import com.valvito.sonaktimo.ui.components.Zan
import com.valvito.sonaktimo.ui.components.ZanColor
import com.valvito.sonaktimo.ui.components.ZanMood
import com.valvito.sonaktimo.ui.theme.Pal

// Introduces a word to the child, with its voice, card and next-step controls.
@Composable
fun MeetStep(app: AppController, run: LessonRun, c: Card, animate: Boolean = true) {
    // Keyed on the card id, so the greeting plays once per new card rather than on every
    // recomposition. When animate is false it never plays on its own, but the Hear button still
    // works.
    LaunchedEffect(c.id) { if (animate) app.voice.say(*run.meetLine(c)) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Reading the speaking state here recomposes Zan whenever the voice starts or stops.
            Zan(size = 84.dp, mood = ZanMood.TALK, speaking = app.voice.speaking.collectAsState().value, animate = animate,
                color = ZanColor.forMoment(run.unit.key, id = c.id, word = c.kreyol))
            SpeechBubble("This word is KREYÒL. Say it with me!", Modifier.padding(start = 8.dp))
        }
        Spacer(Modifier.height(16.dp))
        WordCard(c)
        Spacer(Modifier.height(18.dp))
        HearButton(modifier = Modifier.fillMaxWidth(0.7f), onClick = { app.voice.say(*run.meetLine(c)) })
        Spacer(Modifier.height(14.dp))
        // Because the check is >= rather than ==, an index past the end, or an empty list
        // (lastIndex -1), still counts as last. With 5 cards, index 4 shows "Let's play!".
        val isLast = run.index >= run.cards.lastIndex
        GoButton(if (isLast) "Let's play!" else "Next word", Modifier.fillMaxWidth(0.7f), fallbackEmoji = "➜", onClick = { run.next() })
        Spacer(Modifier.height(14.dp))
        // The index is zero-based, so index 0 of 5 cards reads "Word 1 of 5".
        Text("Word ${run.index + 1} of ${run.cards.size}", color = Pal.soft, fontWeight = FontWeight.Bold)
        // A grown-up hint, hidden entirely when a card doesn't define one.
        if (c.hint.isNotBlank()) {
            Text("Grown-up tip: ${c.hint}",
                color = Pal.soft, fontSize = 14.sp, textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 10.dp))
        }
    }
}
