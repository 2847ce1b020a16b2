/*
 * Builds the child's home screen as a fixed column: the top bar, a voice tip shown only in some
 * cases, the page for the given tab, and the tab bar. Every value comes from the AppController:
 * content, progress, settings, the active child and the voice's status and speaking flows. Every
 * tap either calls a controller method or sets app.screen. The caller picks the tab, and the tab
 * bar only asks app.home(t) to change it. World helpers derive what the tabs show, such as earned
 * stickers, open areas, chunk titles and the seasonal theme.
 */
package com.valvito.sonaktimo.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valvito.sonaktimo.AppController
import com.valvito.sonaktimo.HomeTab
import com.valvito.sonaktimo.NodeState
import com.valvito.sonaktimo.Screen
import com.valvito.sonaktimo.audio.AndroidVoice
import com.valvito.sonaktimo.audio.VoiceStatus
import com.valvito.sonaktimo.audio.en
import com.valvito.sonaktimo.audio.kr
import com.valvito.sonaktimo.engine.World
import com.valvito.sonaktimo.ui.components.ArtEmoji
import com.valvito.sonaktimo.ui.components.ChunkyButton
import com.valvito.sonaktimo.ui.components.GoButton
import com.valvito.sonaktimo.ui.components.IslandMap
import com.valvito.sonaktimo.ui.components.SpeechBubble
import com.valvito.sonaktimo.ui.components.XpBar
import com.valvito.sonaktimo.ui.components.Zan
import com.valvito.sonaktimo.ui.theme.Pal
import com.valvito.sonaktimo.ui.theme.baloo

/**
 * One corner shape is shared by the voice tip, the Today card, level headers, unit rows, the
 * island map and every HomeRow, so they all match.
 */
private val rowShape = RoundedCornerShape(22.dp)

/** Home: the child's bar (switch child, grown-ups), a one-time voice tip, the [tab]'s page and the tab bar. */
@Composable
fun HomeScreen(app: AppController, tab: HomeTab, animate: Boolean = true) {
    // This context is only used to start the voice-install intent from the tip.
    val ctx = LocalContext.current
    // The status is collected as Compose state, so the tip appears or disappears as soon as the
    // voice reports a new status.
    val status by app.voice.status.collectAsState()
    Column(Modifier.fillMaxSize().background(Pal.cream).statusBarsPadding()) {
        Row(Modifier.fillMaxWidth().background(Pal.navy).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // When no child is active, buddy index 0 is used.
            Zan(size = 40.dp, animate = false, color = buddyColor(app.active?.buddy ?: 0))
            // The name has the bar's width above the chips, so a name of up to 16 characters stays whole.
            Column(Modifier.padding(start = 8.dp).weight(1f)) {
                // When no child is active, the bar shows an empty name.
                Text(app.active?.name ?: "", color = Pal.sun, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, fontFamily = baloo)
                Row {
                    // "Switch" sets the screen directly. "Grown-ups" goes through openParents
                    // instead.
                    TopChip("🔄", "Switch") { app.screen = Screen.Profiles }
                    TopChip("👪", "Grown-ups") { app.openParents() }
                }
            }
        }
        // The tip shows only for NO_FRENCH or NO_ENGINE, so it stays hidden while the status is
        // STARTING or READY. Only "Got it" sets the flag that hides it for good; "Add a voice"
        // leaves it up.
        if ((status == VoiceStatus.NO_FRENCH || status == VoiceStatus.NO_ENGINE) && !app.settings.voiceTipShown) {
            Column(Modifier.fillMaxWidth().padding(12.dp).clip(rowShape).background(Pal.sand).padding(14.dp)) {
                Text("Zan needs a French voice", color = Pal.navy, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold, fontFamily = baloo)
                Text("Kreyòl sounds best with a French voice on this phone. A grown-up can add one.", color = Pal.soft, fontWeight = FontWeight.Bold)
                Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // No activity may handle the intent (or none exists at all), so failure is ignored.
                    ChunkyButton("Add a voice", Modifier.weight(1f), height = 48.dp, fontSize = 16.sp) {
                        runCatching { ctx.startActivity(AndroidVoice.installVoiceIntent()) }
                    }
                    ChunkyButton("Got it", Modifier.weight(1f), color = Pal.go, shadowColor = Pal.goDeep, height = 48.dp, fontSize = 16.sp) {
                        // This records the setting so the tip never shows again, even if the voice
                        // status stays bad.
                        app.markVoiceTipShown()
                    }
                }
            }
        }
        // weight(1f) gives the tab page all the height between the top parts and the tab bar. That
        // pins the bar to the bottom, and each page scrolls on its own.
        Box(Modifier.weight(1f).fillMaxWidth()) {
            when (tab) {
                HomeTab.PATH -> PathTab(app, animate)
                HomeTab.ISLAND -> IslandTab(app, animate)
                HomeTab.STICKERS -> StickersTab(app)
                HomeTab.LIBRARY -> LibraryTab(app)
            }
        }
        // navigationBarsPadding keeps the tabs above the system navigation bar, just as
        // statusBarsPadding clears the status bar at the top.
        Row(Modifier.fillMaxWidth().background(Color.White).navigationBarsPadding()) {
            // There is one equal-width column per HomeTab entry, in enum order.
            HomeTab.entries.forEach { t ->
                val on = t == tab
                // selectable with Role.Tab reports the selected tab to accessibility services.
                // Tapping the current tab still calls app.home(t).
                Column(Modifier.weight(1f).selectable(on, role = Role.Tab) { app.home(t) }.padding(vertical = 8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(t.icon, fontSize = 24.sp)
                    Text(t.label, color = if (on) Pal.flagBlue else Pal.soft, fontWeight = FontWeight.ExtraBold)
                }
            }
        }
    }
}

/**
 * A translucent white chip on the navy bar. The 6dp start padding keeps neighbouring chips apart.
 */
@Composable
private fun TopChip(emoji: String, label: String, onClick: () -> Unit) {
    Row(Modifier.padding(start = 6.dp).clip(RoundedCornerShape(50)).background(Color.White.copy(.15f))
        .clickable(onClick = onClick).padding(horizontal = 10.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(emoji, fontSize = 16.sp)
        Text(label, Modifier.padding(start = 4.dp), color = Color.White, fontWeight = FontWeight.ExtraBold)
    }
}

/** A rounded list row: emoji, title, lines below, an optional mark at the end; locked rows are greyed. */
@Composable
private fun HomeRow(
    emoji: String, title: String, lines: List<String> = emptyList(), locked: Boolean = false,
    bg: Color = Color.White, mark: String? = null, onClick: (() -> Unit)? = null,
) {
    // The click is added only when onClick is given, so display-only rows on the island and
    // sticker tabs get no ripple or click semantics. Clipping comes before background and click so
    // the ripple stays inside the rounded shape. A locked row drops its shadow and ignores bg.
    Row(
        Modifier.fillMaxWidth().padding(vertical = 5.dp).shadow(if (locked) 0.dp else 3.dp, rowShape).clip(rowShape)
            .background(if (locked) Pal.locked else bg)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The emoji is drawn at 34sp, so it acts as the row's icon.
        Text(emoji, fontSize = 34.sp)
        Column(Modifier.padding(start = 12.dp).weight(1f)) {
            Text(title, color = if (locked) Pal.lockedDeep else Pal.navy, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold, fontFamily = baloo)
            // Blank lines are dropped, so a caller can pass "" (such as a missing English title)
            // without leaving an empty gap.
            lines.filter { it.isNotBlank() }.forEach {
                Text(it, color = if (locked) Pal.lockedDeep else Pal.soft, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }
        // An optional mark, such as ✅ or ✨, sits at the end of the row.
        mark?.let { Text(it, fontSize = 22.sp) }
    }
}

/**
 * The path tab shows the mascot greeting, today's lesson card, Mix & Master, and then every level
 * with its units and chunk nodes.
 */
@Composable
private fun PathTab(app: AppController, animate: Boolean) {
    val c = app.content
    val speaking by app.voice.speaking.collectAsState()
    // remember has no key, so one mascot line is picked when the tab enters composition and kept
    // until it leaves. If mascotLines is empty this is null and no bubble shows.
    val line = remember { c.mascotLines.randomOrNull() }
    // A fraction of 1 or more switches the caption to the done message.
    val today = app.todayFraction()
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Zan(size = 90.dp, talking = speaking, animate = animate, color = buddyColor(app.active?.buddy ?: 0))
            // Tapping the bubble speaks the Kreyòl line first and then the English.
            if (line != null) Column(Modifier.padding(start = 8.dp).clickable { app.voice.say(kr(line.kreyol), en(line.english)) }) {
                SpeechBubble(line.kreyol)
                Text(line.english, Modifier.padding(start = 12.dp, top = 4.dp), color = Pal.soft, fontWeight = FontWeight.Bold)
            }
        }
        Column(Modifier.fillMaxWidth().padding(top = 12.dp).shadow(4.dp, rowShape).clip(rowShape).background(Color.White).padding(16.dp)) {
            // This calls todaysAdventure on the controller; the 68dp height makes it the tallest
            // button on the tab.
            GoButton("Today's adventure", Modifier.fillMaxWidth(), height = 68.dp) { app.todaysAdventure() }
            XpBar(today, Modifier.fillMaxWidth().padding(top = 12.dp))
            Text(if (today >= 1f) "Done for today! Bravo! 🎉" else "Jodi a: one lesson a day", Modifier.padding(top = 6.dp),
                color = Pal.soft, fontWeight = FontWeight.Bold)
        }
        // Mix & Master quizzes known cards, so it is offered once the child has met some.
        if (app.progress.cards.isNotEmpty()) ChunkyButton("Mix & Master", Modifier.fillMaxWidth().padding(top = 12.dp),
            color = Pal.sun, shadowColor = Pal.sunDeep, textColor = Pal.navy) { app.mixAndMaster() }
        // Each entry is a (unit, chunk, state) triple. groupBy keeps the order in which levels
        // first appear in chunkStates, so levels are listed in that order.
        app.chunkStates().groupBy { it.first.level }.forEach { (level, nodes) ->
            val open = app.levelUnlocked(level)
            Row(
                Modifier.fillMaxWidth().padding(top = 20.dp, bottom = 4.dp).clip(rowShape)
                    .background(if (open) Pal.flagBlue else Pal.locked)
                    .clickable { app.screen = Screen.LevelHub(level) }.padding(14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(if (open) "🌴" else "🔒", fontSize = 28.sp)
                Column(Modifier.padding(start = 10.dp)) {
                    Text("Level $level", color = if (open) Pal.sun else Pal.lockedDeep, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold, fontFamily = baloo)
                    Text(World.levelBlurb(c, level), color = if (open) Color.White else Pal.lockedDeep, fontWeight = FontWeight.Bold)
                }
            }
            // Chunks are grouped by their unit value, keeping their order within each unit.
            nodes.groupBy { it.first }.forEach { (u, chunks) ->
                Row(Modifier.fillMaxWidth().padding(top = 10.dp).clip(rowShape).clickable { app.openUnitPreview(u) }.padding(6.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    // The art key for a unit is "unit:" followed by its id, and the emoji is the
                    // fallback.
                    ArtEmoji("unit:${u.id}", u.emoji, 44.dp)
                    Column(Modifier.padding(start = 10.dp)) {
                        // The Kreyòl title is used when present, and the English title otherwise.
                        Text(u.kreyolTitle ?: u.title, color = Pal.navy, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold, fontFamily = baloo)
                        Text("${u.title} · see the words", color = Pal.soft, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                }
                // Nodes zig-zag like a trail.
                chunks.forEachIndexed { i, (_, ch, st) ->
                    val (fill, deep, icon) = when (st) {
                        // DONE gets a star, CURRENT a play icon, OPEN a book and LOCKED a padlock.
                        // Each has its own fill and ring colour.
                        NodeState.DONE -> Triple(Pal.sun, Pal.sunDeep, "⭐")
                        NodeState.CURRENT -> Triple(Pal.go, Pal.goDeep, "▶️")
                        NodeState.OPEN -> Triple(Pal.choice, Pal.choiceDeep, "📖")
                        NodeState.LOCKED -> Triple(Pal.locked, Pal.lockedDeep, "🔒")
                    }
                    // The start inset cycles through 8, 48, 88 and 48 by index: node 0 gets 8, 1
                    // gets 48, 2 gets 88, 3 gets 48, and 4 gets 8 again. The index restarts for
                    // each unit. Locked nodes cannot be clicked, and stateDescription exposes the
                    // state name to accessibility services and tests.
                    Row(
                        Modifier.padding(start = listOf(8, 48, 88, 48)[i % 4].dp, top = 6.dp).clip(RoundedCornerShape(32.dp))
                            .clickable(enabled = st != NodeState.LOCKED) { app.openChunk(u, ch) }
                            .semantics { stateDescription = st.name }.padding(4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A 58dp circle in the fill colour, with a 4dp ring in the deeper shade.
                        Box(Modifier.size(58.dp).clip(CircleShape).background(fill).border(4.dp, deep, CircleShape),
                            contentAlignment = Alignment.Center) { Text(icon, fontSize = 26.sp) }
                        // The chunk title comes from World.chunkTitle, and locked nodes show it
                        // greyed.
                        Text(World.chunkTitle(c, u, ch), Modifier.padding(start = 10.dp), color = if (st == NodeState.LOCKED) Pal.lockedDeep else Pal.navy,
                            fontSize = 18.sp, fontWeight = FontWeight.ExtraBold, fontFamily = baloo)
                    }
                }
            }
        }
        // This leaves space below the last node so it isn't flush with the tab bar.
        Spacer(Modifier.height(24.dp))
    }
}

/**
 * The island tab shows the map, the next sticker to earn, and each island area with its open or
 * locked state.
 */
@Composable
private fun IslandTab(app: AppController, animate: Boolean) {
    val c = app.content
    val p = app.progress
    val next = World.nextSticker(c, p)
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        // The map gets the set of categories already earned and the category of the next sticker,
        // which is null when World.nextSticker returns none.
        IslandMap(c.stickers, World.earnedStickers(c, p).map { it.category }.toSet(), next?.category,
            Modifier.fillMaxWidth().aspectRatio(1f).clip(rowShape), animate)
        // This row appears only when there is a next sticker. Its second line is that sticker's
        // earnsBy hint.
        next?.let { HomeRow(it.emoji, "Next sticker: ${it.name}", listOf(it.earnsBy), bg = Pal.sand) }
        c.islandAreas.forEach { a ->
            val open = World.areaOpen(a, c, p)
            // A blank Kreyòl name falls back to area, and a blank English line falls back to
            // description.
            HomeRow(if (open) "🏝️" else "🔒", a.kreyol.ifBlank { a.area }, listOf(a.english.ifBlank { a.description }), locked = !open)
        }
    }
}

/**
 * The sticker tab lists every sticker in content order, with earned ones shown in full.
 */
@Composable
private fun StickersTab(app: AppController) {
    val c = app.content
    val earned = World.earnedStickers(c, app.progress)
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        // This counts earned stickers against all stickers in the content.
        Text("${earned.size} of ${c.stickers.size} stickers", color = Pal.navy, fontSize = 22.sp,
            fontWeight = FontWeight.ExtraBold, fontFamily = baloo)
        c.stickers.forEach { s ->
            val got = s in earned
            // An earned sticker shows its emoji, its English name and a ✨ mark. A missing one
            // shows a padlock and adds the earnsBy hint under its name. A blank kreyolName falls
            // back to name.
            HomeRow(if (got) s.emoji else "🔒", s.kreyolName.ifBlank { s.name },
                if (got) listOf(s.name) else listOf(s.name, s.earnsBy), locked = !got, bg = Pal.sun, mark = if (got) "✨" else null)
        }
    }
}

/**
 * The library tab shows the seasonal banner, then stories, songs and conversations. Each row opens
 * its item by id through the controller.
 */
@Composable
private fun LibraryTab(app: AppController) {
    val c = app.content
    val p = app.progress
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(vertical = 10.dp)) {
        // The theme is chosen from the current wall-clock time in milliseconds.
        SeasonalBanner(World.currentTheme(c.seasonalThemes, System.currentTimeMillis()), app.voice)
        // Only the lists get horizontal padding, so the banner spans the full width.
        Column(Modifier.padding(horizontal = 16.dp)) {
            // This returns a ✅ for finished items and null otherwise. A null mark shows nothing in
            // HomeRow.
            fun done(yes: Boolean) = if (yes) "✅" else null
            LibHead("Istwa · Stories")
            c.stories.forEach { s ->
                HomeRow(s.emoji.ifBlank { "📖" }, s.kreyolTitle ?: s.title, listOf(s.titleEnglish ?: ""), mark = done(s.id in p.storiesRead)) { app.openStory(s.id) }
            }
            LibHead("Chante · Songs")
            c.songs.forEach { s ->
                HomeRow("🎵", s.titleKreyol ?: s.title, listOf(s.titleEnglish ?: ""), mark = done(s.id in p.songsSung)) { app.openSong(s.id) }
            }
            LibHead("Pale · Talk")
            c.conversations.forEach { v ->
                HomeRow(speakerEmoji(v.lines.firstOrNull()?.speaker ?: ""), v.category.ifBlank { "Talk" }, listOf(v.setting),
                    mark = done(v.id in p.conversationsDone)) { app.openConversation(v.id) }
            }
        }
    }
}

/**
 * This is the section heading used between the library lists.
 */
@Composable
private fun LibHead(t: String) = Text(t, Modifier.padding(top = 14.dp, bottom = 2.dp), color = Pal.flagBlue,
    fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, fontFamily = baloo)
