package com.valvito.sonaktimo.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valvito.sonaktimo.AppController
import com.valvito.sonaktimo.LessonRun
import com.valvito.sonaktimo.audio.en
import com.valvito.sonaktimo.audio.kr
import com.valvito.sonaktimo.ui.components.Art
import com.valvito.sonaktimo.ui.components.ArtEmoji
import com.valvito.sonaktimo.ui.components.GoButton
import com.valvito.sonaktimo.ui.components.SpeechBubble
import com.valvito.sonaktimo.ui.components.Zan
import com.valvito.sonaktimo.ui.components.ZanColor
import com.valvito.sonaktimo.ui.components.ZanMood
import com.valvito.sonaktimo.ui.theme.Pal
import com.valvito.sonaktimo.ui.theme.baloo

// Lists up to four sentences of the lesson run that can be tapped to hear them,
// then the mission (if any) and the go button.
@Composable
fun UseStep(app: AppController, run: LessonRun, animate: Boolean = true) {
    // Cards with a blank useItKr are skipped and at most four rows are shown. With none left, only
    // the mission and the button appear.
    val lines = run.cards.filter { it.useItKr.isNotBlank() }.take(4)
    val mission = app.missionFor(run.cards)
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Both lookups match the card whose kreyol is "dlo" in any case; the character lookup
            // also accepts the id "l1-food-dlo". Either passes null when no card matches.
            Zan(size = 84.dp, mood = ZanMood.WAVE, animate = animate, color = ZanColor.forMoment(run.unit.key, matchedCharacter = run.cards.firstOrNull { it.id == "l1-food-dlo" || it.kreyol.equals("dlo", true) }?.id, matchedFood = run.cards.firstOrNull { it.kreyol.equals("dlo", true) }?.kreyol))
            SpeechBubble("Our words in real life! Tap a sentence to hear it.", Modifier.padding(start = 8.dp))
        }
        Spacer(Modifier.height(14.dp))
        // Modifier order matters here: the shadow comes before the clip so it isn't cut off, and
        // the click sits outside the inner padding so the whole rounded card is tappable.
        lines.forEach { c ->
            Row(Modifier.fillMaxWidth().padding(vertical = 6.dp)
                .shadow(4.dp, RoundedCornerShape(24.dp))
                .clip(RoundedCornerShape(24.dp)).background(Color.White)
                .clickable { app.voice.say(kr(c.useItKr), en(c.useItEn)) }
                .padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                ArtEmoji(Art.card(c), c.emoji, 60.dp, fontSize = 40.sp)
                // The weight lets the text take the remaining width, keeping the speaker icon at
                // the right edge.
                Column(Modifier.padding(start = 12.dp).weight(1f)) {
                    Text(c.useItKr, color = Pal.flagBlue, fontSize = 26.sp,
                        fontWeight = FontWeight.ExtraBold, fontFamily = baloo, lineHeight = 28.sp)
                    Text(c.useItEn, color = Pal.soft, fontWeight = FontWeight.Bold)
                }
                Text("🔊", fontSize = 26.sp)
            }
        }
        // missionFor may return null, and then no mission card is drawn.
        mission?.let {
            Spacer(Modifier.height(14.dp)); MissionCard(it.kr, it.en)
        }
        Spacer(Modifier.height(18.dp))
        GoButton("I'll do it!", Modifier.fillMaxWidth(), emoji = "🎉") { run.next() }
    }
}
