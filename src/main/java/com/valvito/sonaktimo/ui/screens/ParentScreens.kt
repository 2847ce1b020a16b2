/*
 * Builds the grown-up area, which is reached through a gate. ParentGateScreen asks for the sum of
 * two random numbers, and the right answer sets app.screen to Screen.Parent for the tab that was
 * asked for. ParentScreen shows one of four tabs. Switching tabs sets app.screen again, so the
 * chosen tab lives in the controller's screen, not in local state. Settings changes all go through
 * updateSettings with a copy of the current settings, and voice actions start system intents.
 */
package com.valvito.sonaktimo.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valvito.sonaktimo.AppController
import com.valvito.sonaktimo.BuildConfigInfo
import com.valvito.sonaktimo.ParentTab
import com.valvito.sonaktimo.Screen
import com.valvito.sonaktimo.audio.AndroidVoice
import com.valvito.sonaktimo.audio.VoiceStatus
import com.valvito.sonaktimo.data.SetNames
import com.valvito.sonaktimo.engine.Skill
import com.valvito.sonaktimo.engine.SkillScale
import com.valvito.sonaktimo.engine.SkillTally
import com.valvito.sonaktimo.engine.World
import com.valvito.sonaktimo.ui.components.ChunkyButton
import com.valvito.sonaktimo.ui.components.RoundIconButton
import com.valvito.sonaktimo.ui.theme.Pal
import com.valvito.sonaktimo.ui.theme.baloo
import kotlin.math.roundToInt
import kotlin.random.Random

/** Back button and a title: the top of both grown-up screens. */
@Composable
private fun ParentTop(app: AppController, title: String) {
  // This bar is shared by both screens, so each one has a back button.
  Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
    // app.home() with no arguments takes the child back to the home screen.
    RoundIconButton("⬅️", contentDescription = "Back") { app.home() }
    Text(title, Modifier.padding(start = 12.dp), fontFamily = baloo, fontWeight = FontWeight.ExtraBold, fontSize = 26.sp, color = Pal.navy)
  }
}

/** A sum a young child can't solve by tapping; the right answer opens [then]. */
@Composable
fun ParentGateScreen(app: AppController, then: ParentTab) {
  // a is 11 to 29 and b is 5 to 19, because the upper bound is exclusive, so sums run from 16 to
  // 48. remember keeps the pair across recompositions, and a new pair is drawn each time the
  // screen is entered.
  val a = remember { Random.nextInt(11, 30) }
  val b = remember { Random.nextInt(5, 20) }
  var answer by remember { mutableStateOf("") }
  var wrong by remember { mutableStateOf(false) }
  // The input is trimmed before parsing, so for a=17 and b=8 the input "25 " passes. Text that is
  // not a number parses to null and never matches. A wrong answer clears the field but keeps the
  // same sum.
  val check: () -> Unit = {
    if (answer.trim().toIntOrNull() == a + b) app.screen = Screen.Parent(then) else { wrong = true; answer = "" }
  }
  Column(Modifier.fillMaxSize().background(Pal.cream).statusBarsPadding()) {
    ParentTop(app, "Grown-ups only")
    Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(16.dp)) {
      Text("Ask a grown-up to answer:", fontWeight = FontWeight.Bold, color = Pal.soft)
      Text("What is $a + $b?", fontFamily = baloo, fontWeight = FontWeight.ExtraBold, fontSize = 34.sp, color = Pal.flagBlue)
      OutlinedTextField(
        answer, { answer = it; wrong = false }, label = { Text("Answer") }, singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        keyboardActions = KeyboardActions(onDone = { check() }), shape = RoundedCornerShape(16.dp),
      )
      if (wrong) Text("Not quite. Try again!", fontWeight = FontWeight.ExtraBold, color = Pal.flagRed)
      ChunkyButton("Check", Modifier.fillMaxWidth(), onClick = check)
    }
  }
}

/** The grown-ups area: progress, tips, settings and credits. */
@Composable
fun ParentScreen(app: AppController, tab: ParentTab) {
  Column(Modifier.fillMaxSize().background(Pal.cream).statusBarsPadding()) {
    ParentTop(app, "For grown-ups")
    // The selected index is tab.ordinal, and tabs are laid out from ParentTab.entries. The two
    // match because both follow the enum order.
    TabRow(tab.ordinal, containerColor = Pal.white, contentColor = Pal.flagBlue) {
      ParentTab.entries.forEach { t ->
        Tab(t == tab, { app.screen = Screen.Parent(t) }, text = { Text(t.label, fontWeight = FontWeight.ExtraBold, fontSize = 14.sp) })
      }
    }
    // Keyed on the tab, so each tab opens scrolled to its top.
    key(tab) {
      // This takes the height left under the tab row, and it scrolls.
      Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        when (tab) {
          ParentTab.PROGRESS -> ProgressTab(app)
          ParentTab.TIPS -> TipsTab(app)
          ParentTab.SETTINGS -> SettingsTab(app)
          ParentTab.CREDITS -> {
            Heading("Son ak Ti Mo")
            // Credits show the version and how many Kreyòl and English clips the voice has.
            Body("Version ${BuildConfigInfo.VERSION}")
            Body("Kreyòl clips: ${app.voice.kreyolClipCount}")
            Body("English clips: ${app.voice.englishClipCount}")
          }
        }
      }
    }
  }
}

@Composable
private fun Heading(text: String) =
  Text(text, Modifier.padding(top = 10.dp), fontFamily = baloo, fontWeight = FontWeight.ExtraBold, fontSize = 22.sp, color = Pal.navy)

@Composable
private fun Body(text: String) = Text(text, fontWeight = FontWeight.SemiBold, color = Pal.ink)

@Composable
private fun ProgressTab(app: AppController) {
  // Each line reads from the active child's progress.
  val p = app.progress
  Heading(app.active?.let { "${it.name}'s progress" } ?: "No child selected")
  Skill.entries.forEach { s ->
    val level = if (s == Skill.SPEAKING) SkillScale.speakingLevel(p.saidIt) else SkillScale.level(p.skills[s.name] ?: SkillTally())
    Body("${s.label}: ${level.label}")
  }
  Body("Words known: ${World.knownCount(app.content.cards, p.cards)}")
  Body("Days played: ${p.daysPlayed.size}")
  Body("Sessions: ${p.sessions}")
  Body("Stories read: ${p.storiesRead.size}")
  Body("Songs sung: ${p.songsSung.size}")
  Body("Conversations done: ${p.conversationsDone.size}")
  Body("Dialogue answers: ${p.dialogues.correct} of ${p.dialogues.attempts} right")
  Body("New words today: ${app.newCardsToday()}")
  Heading("Sets")
  // There is one line per set, from path order, cards, progress and chunk sets, with a ✅ when the
  // set is done.
  World.setStates(app.content.pathOrder, app.content.cards, p.cards, app.content.chunkSets).forEach {
    Body("${if (it.done) "✅" else "▫️"} ${SetNames.english(it.set)}: ${it.mastered} of ${it.total} mastered")
  }
}

@Composable
private fun TipsTab(app: AppController) {
  // groupBy keeps the order in which categories first appear, so tips are listed in content order
  // under each category.
  app.content.parentTips.groupBy { it.category }.forEach { (category, tips) ->
    Heading(category)
    tips.forEach { Body("• ${it.tip}") }
  }
  // The heading appears only when there are notes to show under it.
  if (app.content.grammarNotes.isNotEmpty()) Heading("How Kreyòl works")
  app.content.grammarNotes.forEach { n ->
    Text(n.title, Modifier.padding(top = 8.dp), fontWeight = FontWeight.ExtraBold, color = Pal.flagBlue)
    // A note's body shows only when it is not blank, and its example shows only when present.
    if (n.body.isNotBlank()) Body(n.body)
    n.example?.let {
      Text(it.kreyol, fontFamily = baloo, fontWeight = FontWeight.Bold, fontSize = 18.sp, color = Pal.navy)
      Text(it.english, fontWeight = FontWeight.SemiBold, color = Pal.soft)
    }
  }
}

@Composable
private fun SettingsTab(app: AppController) {
  val s = app.settings
  val context = LocalContext.current
  val status by app.voice.status.collectAsState()
  Row(
    Modifier.fillMaxWidth().toggleable(s.openAllLessons, role = Role.Switch) { app.updateSettings(s.copy(openAllLessons = it)) },
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Text("Open every lesson", Modifier.weight(1f), fontWeight = FontWeight.Bold, color = Pal.ink)
    Switch(s.openAllLessons, null)
  }
  Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
    // The rate is shown as a whole percent, such as 0.85 showing as 85%.
    Text("Kreyòl speed: ${(s.kreyolRate * 100).roundToInt()}%", Modifier.weight(1f), fontWeight = FontWeight.Bold, color = Pal.ink)
    listOf("➖" to -0.05f, "➕" to 0.05f).forEach { (emoji, step) ->
      RoundIconButton(emoji, contentDescription = if (step < 0) "Slower" else "Faster") {
        // The new rate is rounded to hundredths, so 0.85f + 0.05f gives 0.9 exactly even if the
        // float sum is slightly off. It is then clamped to 0.5 to 1.2, so "➕" at 1.2 stays at 1.2.
        app.updateSettings(s.copy(kreyolRate = ((s.kreyolRate + step) * 100).roundToInt().div(100f).coerceIn(0.5f, 1.2f)))
      }
    }
  }
  Heading("Voice")
  Body(
    when (status) {
      VoiceStatus.READY -> "Voice: ready ✅"
      VoiceStatus.NO_FRENCH -> "Voice: no French voice installed"
      VoiceStatus.NO_ENGINE -> "Voice: no speech engine on this phone"
      VoiceStatus.STARTING -> "Voice: starting…"
    },
  )
  ChunkyButton("Speech settings", Modifier.fillMaxWidth(), emoji = "⚙️", height = 48.dp, fontSize = 16.sp) {
    // If no activity handles the settings intent, the failure is ignored.
    runCatching { context.startActivity(AndroidVoice.ttsSettingsIntent()) }
  }
  // The install button appears only for NO_FRENCH. With NO_ENGINE, only the speech settings button
  // is offered.
  if (status == VoiceStatus.NO_FRENCH) {
    ChunkyButton("Install a French voice", Modifier.fillMaxWidth(), color = Pal.go, shadowColor = Pal.goDeep, emoji = "⬇️", height = 48.dp, fontSize = 16.sp) {
      runCatching { context.startActivity(AndroidVoice.installVoiceIntent()) }
    }
  }
  Heading("Children")
  // There is one row per profile, and its 🗑️ button passes that profile's id to deleteProfile.
  app.profiles.forEach { p ->
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
      Text(p.name, Modifier.weight(1f), fontWeight = FontWeight.Bold, color = Pal.ink)
      RoundIconButton("🗑️", contentDescription = "Delete ${p.name}") { app.deleteProfile(p.id) }
    }
  }
}
