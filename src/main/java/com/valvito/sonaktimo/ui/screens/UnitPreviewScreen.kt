/*
 * Shows one lesson unit: a fixed header with a back button, the unit art and its titles, then a
 * scrolling list of the unit's chunks, each with its cards. The state of each chunk comes from
 * app.chunkStates, filtered to this unit and keyed by chunk id. That state decides the card
 * colour, whether the card can be tapped, and the status icon. Tapping a chunk that is not locked
 * calls app.openChunk with this unit and chunk.
 */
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
import androidx.compose.foundation.layout.statusBarsPadding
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
import com.valvito.sonaktimo.NodeState
import com.valvito.sonaktimo.data.LessonUnit
import com.valvito.sonaktimo.engine.World
import com.valvito.sonaktimo.ui.components.Art
import com.valvito.sonaktimo.ui.components.ArtEmoji
import com.valvito.sonaktimo.ui.components.RoundIconButton
import com.valvito.sonaktimo.ui.theme.Pal
import com.valvito.sonaktimo.ui.theme.baloo

/** A unit's chunks and their words; tap a chunk to start its lesson. */
@Composable
fun UnitPreviewScreen(app: AppController, unit: LessonUnit, animate: Boolean = true) {
    // chunkStates gives (unit, chunk, state) triples; this keeps the ones whose unit id matches
    // and maps chunk id to state. A chunk that is missing from the map reads null, so it counts as
    // unlocked.
    val states = app.chunkStates().filter { it.first.id == unit.id }.associate { it.second.id to it.third }
    val shape = RoundedCornerShape(22.dp)
    Column(Modifier.fillMaxSize().background(Pal.cream).statusBarsPadding()) {
        Row(Modifier.fillMaxWidth().background(Pal.navy).padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // Back always calls app.home().
            RoundIconButton("⬅️", size = 50.dp, contentDescription = "Back") { app.home() }
            // Unit art is looked up under the key "unit:" plus the unit id, with the unit's emoji
            // as the fallback.
            ArtEmoji("unit:${unit.id}", unit.emoji, 50.dp, Modifier.padding(start = 12.dp))
            Column(Modifier.padding(start = 10.dp)) {
                // Falls back to the English title when no Kreyòl title is set, so that title can
                // appear twice.
                Text(unit.kreyolTitle ?: unit.title, color = Pal.gold, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold, fontFamily = baloo)
                Text(unit.title, color = Color.White, fontWeight = FontWeight.Bold)
            }
        }
        // Only the chunk list scrolls; the navy header stays fixed above it.
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
            unit.chunks.forEach { ch ->
                val locked = states[ch.id] == NodeState.LOCKED
                // A locked chunk is still drawn, greyed out, but clickable is disabled, so it
                // cannot be opened.
                Column(
                    Modifier.fillMaxWidth().padding(vertical = 6.dp).shadow(4.dp, shape).clip(shape)
                        .background(if (locked) Pal.locked else Color.White)
                        .clickable(enabled = !locked) { app.openChunk(unit, ch) }.padding(14.dp),
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(World.chunkTitle(app.content, unit, ch), Modifier.weight(1f), color = if (locked) Pal.lockedDeep else Pal.navy,
                            fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, fontFamily = baloo)
                        // DONE shows a star and LOCKED a lock; every other state, null included,
                        // shows the play icon.
                        Text(when (states[ch.id]) { NodeState.DONE -> "⭐"; NodeState.LOCKED -> "🔒"; else -> "▶️" }, fontSize = 24.sp)
                    }
                    // Every card the chunk lists is shown with its art, its Kreyòl word and its
                    // English word.
                    ch.cardIds.map { app.content.card(it) }.forEach { c ->
                        Row(Modifier.padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                            ArtEmoji(Art.card(c), c.emoji, 48.dp)
                            Text(c.kreyol, Modifier.padding(start = 12.dp), color = Pal.navy, fontSize = 20.sp,
                                fontWeight = FontWeight.ExtraBold, fontFamily = baloo)
                            Text(c.english, Modifier.padding(start = 8.dp), color = Pal.soft, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
            // Leaves room below the last chunk card.
            Spacer(Modifier.height(30.dp))
        }
    }
}
