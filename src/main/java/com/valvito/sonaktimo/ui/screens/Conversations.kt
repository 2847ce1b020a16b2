/*
 * Renders one conversation, looked up by id, as a chat thread and plays its lines through a
 * LaunchedEffect keyed on mode and id. The state values mode, index and waitingForChild are
 * shared: the effect writes index and waitingForChild, and the bubbles read them to choose the
 * highlight and the prompt. The buttons and bubble taps write mode, which restarts or cancels the
 * effect. The narrator from rememberNarrator supplies the word index used for highlighting. After
 * an uninterrupted pass, the effect records the conversation through app.markConversation.
 */
package com.valvito.sonaktimo.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valvito.sonaktimo.AppController
import com.valvito.sonaktimo.HomeTab
import com.valvito.sonaktimo.audio.en
import com.valvito.sonaktimo.audio.kr
import com.valvito.sonaktimo.ui.components.ChunkyButton
import com.valvito.sonaktimo.ui.components.Pill
import com.valvito.sonaktimo.ui.components.RoundIconButton
import com.valvito.sonaktimo.ui.theme.Pal
import com.valvito.sonaktimo.ui.theme.baloo

import kotlinx.coroutines.delay

/**
 * Conversation screen: the dialogue shown as a chat thread.
 *
 * Two modes:
 * - Listen: plays every line in order, highlighting the current word.
 * - Your turn: before each of the child's ("Timoun") lines it shows a
 *   "Your turn! Say it out loud" prompt and waits 3.5 seconds, then plays the line.
 *
 * Tapping a bubble speaks that line alone.
 */
fun speakerEmoji(name: String): String = when (name) {
    "Zan" -> "🦎"; "Manman" -> "👩"; "Papa" -> "👨"
    "Grann" -> "👵"; "Pwofesè" -> "🧑‍🏫"; "Timoun" -> "🧒"
    else -> "🙂"
}

@Composable
fun ConversationScreen(app: AppController, id: String, animate: Boolean = true) {
    // When no conversation has this id, the composable returns early and draws nothing.
    val conversation = app.content.conversations.firstOrNull { it.id == id } ?: return
    val narrator = rememberNarrator(app.voice)
    // Keying remember on id resets all three values when another conversation is opened, so it
    // starts idle with no active line.
    var mode by remember(id) { mutableStateOf("") } // "", "listen", "turn"
    // -1 means no line is active, so no bubble matches it.
    var index by remember(id) { mutableIntStateOf(-1) }
    var waitingForChild by remember(id) { mutableStateOf(false) }

    // Any change of mode cancels the running coroutine and starts a new one. Setting mode to ""
    // leaves a fresh run that returns at once, which acts as stop.
    LaunchedEffect(mode, id) {
        if (mode.isEmpty()) return@LaunchedEffect
        for (i in conversation.lines.indices) {
            // index is set before the pause, so the child's bubble is already active while the
            // prompt shows.
            index = i
            val line = conversation.lines[i]
            // The pause happens only in turn mode and only for Timoun lines. For example, with
            // lines Manman, Timoun, Papa, only the second line waits 3.5 s before it plays.
            if (mode == "turn" && line.speaker == "Timoun") {
                waitingForChild = true
                // The prompt is cleared even when a stop, a mode switch or a tapped bubble cancels the pause.
                try { delay(3500) } finally { waitingForChild = false }
            }
            narrator.play(line.kreyol)
            // Adds a half-second gap after play returns, before the next line becomes active.
            delay(500)
        }
        // Reached only when the loop finishes without cancellation. markConversation runs right
        // after these writes, with no suspension point in between, so the recompose triggered by
        // mode = "" does not skip it.
        index = -1
        mode = ""
        app.markConversation(id)
    }

    Column(
        Modifier.fillMaxSize().background(Color(0xFFF1F8FF)).statusBarsPadding()
    ) {
        Row(
            Modifier.fillMaxWidth().padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Stopping the voice and clearing mode cancels any playback before leaving for the
            // library tab.
            RoundIconButton("⬅️", size = 50.dp, contentDescription = "Back to the library") {
                app.voice.stop(); mode = ""; app.home(HomeTab.LIBRARY)
            }
            Column(Modifier.padding(start = 10.dp).weight(1f)) {
                Text("Let's talk!", fontFamily = baloo, fontWeight = FontWeight.ExtraBold, fontSize = 24.sp, color = Pal.navy)
                Text(conversation.category, fontWeight = FontWeight.ExtraBold, color = Pal.flagBlue)
            }
            // The Done pill appears once the id is in progress.conversationsDone.
            if (app.progress.conversationsDone.contains(id)) Pill("Done ✓", tint = Pal.go)
        }
        // A blank setting is left out rather than drawn as an empty line.
        if (conversation.setting.isNotBlank()) {
            Text(conversation.setting, Modifier.padding(horizontal = 20.dp), fontWeight = FontWeight.SemiBold, color = Pal.soft)
        }
        Spacer(Modifier.height(6.dp))

        // The theater — a cartoon chat thread.
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)
        ) {
            // Child lines are right-aligned with the emoji after the bubble. Every other speaker
            // is left-aligned with the emoji before it.
            conversation.lines.forEachIndexed { i, line ->
                val isChild = line.speaker == "Timoun"
                val active = i == index
                Row(
                    Modifier.fillMaxWidth().padding(vertical = 6.dp),
                    horizontalArrangement = if (isChild) Arrangement.End else Arrangement.Start,
                    verticalAlignment = Alignment.Bottom
                ) {
                    if (!isChild) {
                        Text(speakerEmoji(line.speaker), fontSize = 34.sp, modifier = Modifier.padding(end = 6.dp))
                    }
                    // The bubble takes 78% of the row width. The active bubble gets a deeper
                    // shadow, the sun background and a 3 dp red border. Inactive child bubbles are
                    // green and the rest are white.
                    Column(
                        Modifier
                            .fillMaxWidth(0.78f)
                            .shadow(if (active) 8.dp else 2.dp, RoundedCornerShape(22.dp))
                            .clip(RoundedCornerShape(22.dp))
                            .background(
                                when {
                                    active -> Pal.sun
                                    isChild -> Color(0xFFD9F2C4)
                                    else -> Color.White
                                }
                            )
                            .border(if (active) 3.dp else 0.dp, Pal.flagRed, RoundedCornerShape(22.dp))
                            .clickable { // tap to hear just this line
                                // Clearing mode cancels any running sequence before this single
                                // line is spoken in Kreyòl and English.
                                mode = ""
                                app.voice.say(kr(line.kreyol), en(line.english))
                            }
                            .padding(14.dp)
                    ) {
                        Text(
                            line.speaker,
                            fontWeight = FontWeight.ExtraBold,
                            fontSize = 13.sp, color = Pal.flagBlue
                        )
                        // The prompt shows only on the active child bubble during the 3.5 s pause.
                        if (waitingForChild && active && isChild) {
                            Text(
                                "Your turn! Say it out loud 🗣️",
                                fontWeight = FontWeight.ExtraBold,
                                fontSize = 16.sp, color = Pal.flagRed
                            )
                        }
                        // During the pause the line is drawn as plain text. Otherwise the active
                        // line follows narrator.wordIndex word by word.
                        if (active && !waitingForChild) {
                            HighlightedLine(
                                line.kreyol, narrator.wordIndex, 24, Pal.navy,
                                Pal.flagRed.copy(alpha = 0.25f), TextAlign.Start
                            )
                        } else {
                            Text(
                                line.kreyol,
                                fontFamily = baloo, fontWeight = FontWeight.ExtraBold,
                                fontSize = 22.sp, color = Pal.navy
                            )
                        }
                        Text(line.english, fontWeight = FontWeight.Bold, fontSize = 14.sp, color = Pal.soft)
                    }
                    if (isChild) {
                        Text(speakerEmoji(line.speaker), fontSize = 34.sp, modifier = Modifier.padding(start = 6.dp))
                    }
                }
            }
        }

        // Controls
        Row(
            Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            ChunkyButton(
                if (mode == "listen") "Stop" else "Listen",
                modifier = Modifier.weight(1f),
                color = Pal.flagBlue, shadowColor = Pal.navy, emoji = "🔊", height = 64.dp
            ) {
                // The else branch stops the voice and writes "" and then "listen". The effect sees
                // only the final value, so pressing Listen while in turn mode restarts from the
                // first line in listen mode.
                if (mode == "listen") { mode = ""; app.voice.stop() }
                else { app.voice.stop(); mode = ""; mode = "listen" }
            }
            ChunkyButton(
                if (mode == "turn") "Stop" else "Your turn",
                modifier = Modifier.weight(1f),
                color = Pal.go, shadowColor = Pal.goDeep, emoji = "🗣️", height = 64.dp
            ) {
                // Mirrors the Listen button. Pressing it while listening switches to turn mode and
                // replays from the first line with pauses before the child's lines.
                if (mode == "turn") { mode = ""; app.voice.stop() }
                else { app.voice.stop(); mode = ""; mode = "turn" }
            }
        }
    }
}
