/*
 * Builds four Compose pieces: a keyword-to-emoji matcher for story illustration notes, a
 * tap-to-hear seasonal banner, a song player and a hub listing one level's units. The song player
 * runs its playback loop in a LaunchedEffect keyed on `playing` and `index`. Each run asks the
 * narrator to play the current line, waits, and then bumps `index`, which relaunches the effect
 * for the next line. Taps on a line, Back, Pause and Again all steer that loop by writing those
 * same two state values. The level hub reads unlock and chunk-progress state from AppController
 * and opens a unit's first chunk when it is tapped.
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
import androidx.compose.runtime.mutableStateOf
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
import com.valvito.sonaktimo.HomeTab
import com.valvito.sonaktimo.NodeState
import com.valvito.sonaktimo.audio.Voice
import com.valvito.sonaktimo.audio.en
import com.valvito.sonaktimo.audio.kr
import com.valvito.sonaktimo.data.SeasonalTheme
import com.valvito.sonaktimo.ui.components.ArtEmoji
import com.valvito.sonaktimo.ui.components.ChunkyButton
import com.valvito.sonaktimo.ui.components.Pill
import com.valvito.sonaktimo.ui.components.RoundIconButton
import com.valvito.sonaktimo.ui.theme.Pal
import com.valvito.sonaktimo.ui.theme.baloo
import kotlinx.coroutines.delay

/**
 * Story scene emojis, the seasonal banner, the song player and a generic level hub.
 */

/** Emoji that evoke a story scene, picked from the words in its illustration note. */
fun sceneEmojis(illustration: String): String {
    // Lowercasing makes matching ignore case in the note, so every key in the table below is
    // written in lowercase.
    val s = illustration.lowercase()
    // Entry order matters, because `filter` keeps table order and only the first four hits
    // survive. Keys match as substrings, so "mango tree" hits the tree entry and the mango entry.
    val picks = listOf(
        listOf("goat", "kabrit") to "🐐",
        listOf("dog", "chen") to "🐶",
        listOf("cat", "chat") to "🐱",
        listOf("bird", "zwazo") to "🐦",
        listOf("fish", "pwason") to "🐟",
        listOf("horse") to "🐴",
        listOf("tree", "mango tree", "pye bwa") to "🌳",
        listOf("garden", "jaden", "leaf") to "🌿",
        listOf("house", "doorway", "kay", "home") to "🏠",
        listOf("school", "lekòl") to "🏫",
        listOf("book") to "📖",
        listOf("rain", "lapli") to "🌧️",
        listOf("sun", "solèy") to "☀️",
        listOf("moon", "lalin") to "🌙",
        listOf("star", "zetwal") to "⭐",
        listOf("rainbow") to "🌈",
        listOf("market", "mache", "stall") to "🛒",
        listOf("flag", "drapo") to "🇭🇹",
        listOf("drum", "tanbou") to "🥁",
        listOf("cake", "gato") to "🎂",
        listOf("water", "dlo") to "💧",
        listOf("flower", "flè") to "🌸",
        listOf("grandma", "manman", "mom") to "👩",
        listOf("dad", "papa") to "👨",
        listOf("child", "boy", "girl", "kid") to "🧒",
        listOf("zan", "zandolit", "lizard", "anole") to "🦎",
        listOf("parrot") to "🦜",
        listOf("bed", "sleep") to "🛏️",
        listOf("fence") to "🧱",
        listOf("boat") to "⛵",
        listOf("mango") to "🥭",
        listOf("phone", "screen", "tablet", "video") to "📱",
        listOf("key") to "🔑",
        listOf("lemon") to "🍋",
        listOf("park") to "🏞️",
        listOf("balloon", "birthday") to "🎈",
    )

    // For example, "A goat under the mango tree" yields 🐐, 🌳 and 🥭 in table order. `distinct`
    // drops repeated emoji, and `take(4)` caps the result at four.
    val found = picks.filter { (keys, _) -> keys.any { s.contains(it) } }
        .map { it.second }.distinct().take(4)
    // When nothing matches, a fixed trio is shown, so the result is never empty. Hits are joined
    // with two spaces.
    return if (found.isEmpty()) "🖼️ ✨ 🌴" else found.joinToString("  ")
}

/** Banner for a holiday or season; tap to hear its Kreyòl name. */
@Composable
fun SeasonalBanner(theme: SeasonalTheme?, voice: Voice, modifier: Modifier = Modifier) {
    // A null theme renders nothing, so callers can place the banner unconditionally.
    if (theme == null) return
    // The first padding sits outside the clipped gradient as a margin, and the last padding is
    // inner spacing. Because clickable comes after clip, the whole rounded card is the tap target.
    Row(
        modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(22.dp))
            .background(Brush.horizontalGradient(listOf(Pal.flagRed, Pal.flagBlue)))
            .clickable { voice.say(kr(theme.kreyolName), en(theme.name)) }
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ArtEmoji("season:${theme.kreyolName}", emoji = "🎉", size = 64.dp, fontSize = 32.sp, shape = RoundedCornerShape(14.dp))
        Column(Modifier.padding(start = 10.dp).weight(1f)) {
            Text(theme.kreyolName, color = Pal.sun, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, fontFamily = baloo)
            Text("${theme.name} · ${theme.whenText}", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
fun SongPlayerScreen(app: AppController, songId: String, animate: Boolean = true) {
    val song = app.content.songs.firstOrNull { it.id == songId } ?: return
    var index by remember(songId) { mutableStateOf(0) }
    var playing by remember(songId) { mutableStateOf(false) }
    // The narrator's `wordIndex` feeds the word highlight on the current line.
    val narrator = rememberNarrator(app.voice)

    // Any change to `playing`, `index` or `songId` cancels the running coroutine and starts a new
    // one. Setting `playing` to false therefore cuts the delay short before `index++` can run.
    LaunchedEffect(playing, index, songId) {
        if (!playing) return@LaunchedEffect
        // Running past the last line stops playback and records the song as sung. With four lines,
        // this happens when `index` reaches 4; an empty song is marked as soon as play starts.
        if (index !in song.lines.indices) { playing = false; app.markSongSung(song.id); return@LaunchedEffect }
        narrator.play(song.lines[index].kreyol)
        // There is a fixed 1400 ms gap before moving on to the next line.
        delay(1400)
        // Incrementing `index` changes an effect key, which relaunches the effect for the next
        // line and keeps the loop going.
        if (playing) index++
    }

    Column(Modifier.fillMaxSize().background(Color(0xFFFFF8E8)).statusBarsPadding()) {
        Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // Voice and playback are stopped before leaving, so narration does not continue after
            // the screen closes.
            RoundIconButton("⬅️", size = 50.dp, contentDescription = "Back to the library") {
                app.voice.stop(); playing = false; app.home(HomeTab.LIBRARY)
            }
            // Each title falls back to `song.title` when its translated form is null, both in what
            // is shown and in what is spoken.
            Column(Modifier.padding(start = 10.dp).weight(1f).clickable { app.voice.say(kr(song.titleKreyol ?: song.title), en(song.titleEnglish ?: song.title)) }) {
                Text(song.titleKreyol ?: song.title, color = Pal.navy, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold, fontFamily = baloo)
                Text(song.titleEnglish ?: song.title, color = Pal.soft, fontWeight = FontWeight.Bold)
            }
        }

        if (song.rhythmNote.isNotBlank()) {
            Text(song.rhythmNote, color = Pal.soft, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(horizontal = 20.dp))
        }

        Spacer(Modifier.height(8.dp))
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
            // Only the card whose position equals `index` is highlighted. Tapping any card pauses
            // the loop, moves `index` to that line and speaks it once in both languages. A later
            // "Sing it" then continues from that line.
            song.lines.forEachIndexed { i, line ->
                val on = i == index
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 5.dp)
                        .shadow(if (on) 8.dp else 2.dp, RoundedCornerShape(22.dp))
                        .clip(RoundedCornerShape(22.dp))
                        .background(if (on) Pal.sun else Color.White)
                        .border(if (on) 4.dp else 0.dp, Pal.flagRed, RoundedCornerShape(22.dp))
                        .clickable { playing = false; index = i; app.voice.say(kr(line.kreyol), en(line.english)) }
                        .padding(14.dp),
                ) {
                    // Only the active line gets word-by-word highlighting driven by
                    // `narrator.wordIndex`; the other lines are plain text.
                    if (on) HighlightedLine(line.kreyol, narrator.wordIndex, 28, Pal.navy, Pal.flagRed.copy(alpha = 0.25f), TextAlign.Start)
                    else Text(line.kreyol, color = Pal.navy, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, fontFamily = baloo)
                    Text(line.english, color = Pal.soft, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                }
            }
        }

        Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            ChunkyButton(
                if (playing) "Pause" else "Sing it", Modifier.weight(1f),
                color = Pal.flagRed, shadowColor = Pal.flagBlue, height = 64.dp,
            ) {
                // After a full run, `index` equals `lines.size`, so "Sing it" rewinds to 0.
                // Otherwise it resumes at the current line. Pause also stops the voice, because
                // clearing `playing` alone only cancels the coroutine.
                if (playing) { playing = false; app.voice.stop() }
                else { if (index >= song.lines.size) index = 0; playing = true }
            }
            // "Again" stops any speech and restarts the loop from the first line.
            ChunkyButton("Again", Modifier.weight(1f), color = Pal.sun, shadowColor = Pal.sunDeep, textColor = Pal.navy, height = 64.dp) {
                app.voice.stop(); index = 0; playing = true
            }
        }
    }
}

@Composable
fun LevelHubScreen(app: AppController, level: Int) {
    // `open` comes from `levelUnlocked` and applies to the whole level, so every unit on this
    // screen is either locked or open together.
    val units = app.content.units.filter { it.level == level }
    val open = app.levelUnlocked(level)
    // Levels other than 1–3 use the app name as their title.
    val title = when (level) { 1 -> "Level 1 Starter"; 2 -> "Level 2 Builder"; 3 -> "Level 3 Explorer"; else -> "Son ak Ti Mo" }
    val sub = if (!open) "Finish the previous level to open this one — or a grown-up can open every lesson."
        else "Every category is a real lesson: Meet It, Hear It, Say It, Play It, Use It."

    Column(Modifier.fillMaxSize().background(Color(0xFFF4F6FB)).statusBarsPadding()) {
        Row(Modifier.fillMaxWidth().background(Pal.navy).padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            RoundIconButton("⬅️", size = 50.dp, contentDescription = "Back") { app.home() }
            Text(title, color = Pal.gold, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold, fontFamily = baloo,
                modifier = Modifier.padding(start = 12.dp))
        }
        Text(sub, color = Pal.navy, fontWeight = FontWeight.Bold, modifier = Modifier.padding(16.dp))
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
            units.forEach { u ->
                val states = app.chunkStates().filter { it.first.id == u.id }
                val done = states.all { it.third == NodeState.DONE }
                val locked = !open
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 6.dp)
                        .shadow(4.dp, RoundedCornerShape(22.dp))
                        .clip(RoundedCornerShape(22.dp))
                        .background(Color.White)
                        .clickable(enabled = !locked) { u.chunks.firstOrNull()?.let { app.openChunk(u, it) } }
                        .padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A locked unit shows a padlock in place of its art.
                    if (locked) Text("🔒", fontSize = 36.sp) else ArtEmoji("unit:${u.id}", u.emoji, size = 56.dp, fontSize = 36.sp)
                    Column(Modifier.padding(start = 12.dp).weight(1f)) {
                        Text(u.kreyolTitle ?: u.title, color = Pal.navy, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, fontFamily = baloo)
                        Text("${u.title} · ${u.chunks.size} lessons", color = Pal.soft, fontWeight = FontWeight.Bold)
                    }
                    // The ✅ mark takes precedence, so a done unit shows it even when locked. A
                    // locked unit that is not done shows no badge at all.
                    if (done) Text("✅", fontSize = 24.sp) else if (!locked) Pill("Open", Pal.go)
                }
            }
            Spacer(Modifier.height(30.dp))
        }
    }
}
