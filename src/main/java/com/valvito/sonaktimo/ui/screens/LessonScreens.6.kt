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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valvito.sonaktimo.AppController
import com.valvito.sonaktimo.LessonRun
import com.valvito.sonaktimo.audio.kr
import com.valvito.sonaktimo.data.Card
import com.valvito.sonaktimo.ui.components.Art
import com.valvito.sonaktimo.ui.components.GoButton
import com.valvito.sonaktimo.ui.components.HearButton
import com.valvito.sonaktimo.ui.components.HighlightedWord
import com.valvito.sonaktimo.ui.components.PictureTile
import com.valvito.sonaktimo.ui.components.SpeechBubble
import com.valvito.sonaktimo.ui.components.Zan
import com.valvito.sonaktimo.ui.components.ZanColor
import com.valvito.sonaktimo.ui.components.ZanMood
import com.valvito.sonaktimo.ui.theme.Pal

// The SayStep screen: shows the Zan character speaking a card's phrase, a speech bubble,
// the phrase itself with its translation, and the buttons to hear it again or move on.
@Composable
fun SayStep(app: AppController, run: LessonRun, c: Card, animate: Boolean = true) {
    // Speak the phrase when the card appears, except on the first card of the run.
    LaunchedEffect(c.id) { if (animate && run.index > 0) app.voice.say(kr(c.kreyol)) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        // Collected as state so Zan recomposes whenever the voice starts or stops, whether the
        // effect or the hear button started it.
        val speaking by app.voice.speaking.collectAsState()
        Zan(size = 130.dp, mood = ZanMood.TALK, speaking = speaking, animate = animate,
            zanColor = ZanColor.forMoment(run.unit.key, id = c.id, kreyol = c.kreyol))
        SpeechBubble("Listen… now YOU say it out loud!")
        Spacer(Modifier.height(16.dp))
        // Shadow comes before clip so the clip doesn't cut it off, and both use the same 32dp
        // shape. Background follows clip so the white fill gets the rounded corners, and padding
        // comes last so the tile and text sit inside it.
        Row(Modifier.fillMaxWidth().shadow(10.dp, RoundedCornerShape(32.dp)).clip(RoundedCornerShape(32.dp)).background(Color.White).padding(18.dp),
            verticalAlignment = Alignment.CenterVertically) {
            PictureTile(emoji = c.emoji, colorHex = Pal.hex(c.color), size = 110.dp, art = Art.card(c))
            Column(Modifier.padding(start = 16.dp)) {
                HighlightedWord(c.kreyol, c.highlight, fontSize = 52.sp, textAlign = TextAlign.Start)
                Text(c.english, color = Pal.soft, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
        }
        Spacer(Modifier.height(18.dp))
        // This is the only way to hear the first card, because the effect above skips index 0. It
        // speaks the same kr(c.kreyol) text as the automatic playback.
        HearButton(Modifier.fillMaxWidth(0.75f), "Hear Zan say it", onClick = { app.voice.say(kr(c.kreyol)) })
        Spacer(Modifier.height(14.dp))
        // Advancing never checks that the phrase was actually spoken. The tap alone moves the run
        // on.
        GoButton("I said it!", Modifier.fillMaxWidth(0.75f), "🗣️", 92.dp, onClick = { run.next() })
    }
}
