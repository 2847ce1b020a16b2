package com.valvito.sonaktimo.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valvito.sonaktimo.AppController
import com.valvito.sonaktimo.SessionSummary
import com.valvito.sonaktimo.audio.en
import com.valvito.sonaktimo.audio.kr
import com.valvito.sonaktimo.data.SetNames
import com.valvito.sonaktimo.engine.World
import com.valvito.sonaktimo.ui.components.ArtEmoji
import com.valvito.sonaktimo.ui.components.CheckBurst
import com.valvito.sonaktimo.ui.components.Confetti
import com.valvito.sonaktimo.ui.components.GoButton
import com.valvito.sonaktimo.ui.components.SunnySky
import com.valvito.sonaktimo.ui.components.Zan
import com.valvito.sonaktimo.ui.theme.Pal
import com.valvito.sonaktimo.ui.theme.baloo

// Results screen shown after a lesson: celebration, stat tiles, the mission and next-sticker
// cards and the continue button. Speaks a praise line when animation is on.
@Composable
fun ResultsScreen(app: AppController, s: SessionSummary, animate: Boolean = true) {
    // Keyed on the summary, so the praise plays once per result and not on every recomposition. A
    // new summary restarts it.
    LaunchedEffect(s) {
        // When animation is off, nothing is spoken.
        if (!animate) return@LaunchedEffect
        // Only the first praise line is used. If the list is empty, the English fallback below is
        // spoken instead.
        val praise = app.content.praiseLines.firstOrNull()
        if (praise != null) app.voice.say(kr(praise.kreyol), en(praise.english))
        else app.voice.say(en("You did it! Bravo!"))
    }
    // Read on each recomposition. A null result hides the whole next-sticker card.
    val nextSticker = World.nextSticker(app.content, app.progress)
    Box(Modifier.fillMaxSize().background(Pal.cream)) {
        // Scrolls so the optional cards and the button stay reachable on short screens.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()), horizontalAlignment = Alignment.CenterHorizontally) {
            Box(Modifier.fillMaxWidth().height(250.dp), contentAlignment = Alignment.Center) {
                // matchParentSize fills the 250 dp box without changing its measured size.
                SunnySky(Modifier.matchParentSize(), animate = animate)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Zan(size = 170.dp, celebrate = s.celebration, animate = animate)
                    CheckBurst(size = 140.dp)
                }
            }
            Text("Lesson complete!", fontFamily = baloo, fontWeight = FontWeight.ExtraBold, fontSize = 38.sp, color = Pal.goDeep, modifier = Modifier.padding(top = 16.dp))
            Text(s.title, fontSize = 18.sp, fontWeight = FontWeight.Bold, color = Pal.navy, textAlign = TextAlign.Center, modifier = Modifier.padding(horizontal = 20.dp))
            Spacer(Modifier.height(18.dp))
            // Equal weights split the row into three equal-width tiles after the 12 dp gaps.
            Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                StatTile("✓", s.correct.toString(), "Correct", Pal.go, Modifier.weight(1f))
                StatTile("🔤", s.practiced.toString(), "Practiced", Pal.choice, Modifier.weight(1f))
                StatTile("⭐", s.newStars.toString(), "New stars", Pal.sunDeep, Modifier.weight(1f))
            }
            // The mission card appears only when the summary carries a mission.
            if (s.mission != null) { Spacer(Modifier.height(16.dp)); Box(Modifier.padding(horizontal = 16.dp)) { MissionCard(s.mission.kr, s.mission.en) } }
            if (nextSticker != null) {
                Spacer(Modifier.height(14.dp))
                Row(Modifier.padding(horizontal = 16.dp).fillMaxWidth().clip(RoundedCornerShape(22.dp)).background(Color.White).padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                    ArtEmoji("sticker:${nextSticker.kreyolName}", nextSticker.emoji, size = 60.dp, fallbackFontSize = 40.sp, shape = CircleShape, contentScale = ContentScale.Fit)
                    Column(Modifier.padding(start = 12.dp)) {
                        Text("Next sticker: ${nextSticker.name}", fontWeight = FontWeight.ExtraBold, color = Pal.navy, fontSize = 18.sp)
                        Text("Master ${SetNames.english(nextSticker.category)} to light up ${nextSticker.place}.", fontWeight = FontWeight.SemiBold, color = Pal.soft)
                    }
                }
            }
            Spacer(Modifier.height(22.dp))
            // Continue always returns home.
            GoButton("CONTINUE", onClick = { app.home() }, modifier = Modifier.padding(horizontal = 20.dp).fillMaxWidth())
            Spacer(Modifier.height(30.dp))
        }
        // Declared after the Column, so Box draws the confetti on top of the content. Seeding with
        // the summary's hash ties the pattern to this result.
        if (animate) Confetti(seed = s.hashCode())
    }
}
