/*
 * Compose screens that run a lesson, a quiz and the results that follow. LessonScreen shows the
 * view for the current step: MEET and SAY read a card from run.cards at run.index, HEAR and PLAY
 * pass their runner to QuizPlayer, and USE lists example sentences. The buttons on each step call
 * run.next(), and LessonScreen shows whatever step and index follow. LessonScreen and QuizScreen
 * share SessionTopBar, whose close button leads through a confirmation dialog to app.home(). The
 * animate flag controls both the voice that plays on entry and the animations, so passing false
 * gives silent, static screens.
 */
package com.valvito.sonaktimo.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valvito.sonaktimo.ui.components.RoundIconButton
import com.valvito.sonaktimo.ui.components.XpBar
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.sp
import com.valvito.sonaktimo.Step
import com.valvito.sonaktimo.ui.theme.Pal
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import com.valvito.sonaktimo.AppController
import com.valvito.sonaktimo.LessonRun
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.text.style.TextAlign
import com.valvito.sonaktimo.data.Card
import com.valvito.sonaktimo.ui.components.GoButton
import com.valvito.sonaktimo.ui.components.HearButton
import com.valvito.sonaktimo.ui.components.SpeechBubble
import com.valvito.sonaktimo.ui.components.Zan
import com.valvito.sonaktimo.ui.components.ZanColor
import com.valvito.sonaktimo.ui.components.ZanMood
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.shadow
import com.valvito.sonaktimo.ui.components.Art
import com.valvito.sonaktimo.ui.components.HighlightedWord
import com.valvito.sonaktimo.ui.components.PictureTile
import com.valvito.sonaktimo.ui.theme.baloo
import com.valvito.sonaktimo.audio.kr
import androidx.compose.foundation.clickable
import com.valvito.sonaktimo.audio.en
import com.valvito.sonaktimo.ui.components.ArtEmoji
import androidx.compose.ui.graphics.Brush
import com.valvito.sonaktimo.QuizRunner
import androidx.compose.ui.layout.ContentScale
import com.valvito.sonaktimo.SessionSummary
import com.valvito.sonaktimo.data.SetNames
import com.valvito.sonaktimo.engine.World
import com.valvito.sonaktimo.ui.components.CheckBurst
import com.valvito.sonaktimo.ui.components.Confetti
import com.valvito.sonaktimo.ui.components.SunnySky

// Top bar of a session: a close button next to the progress bar, an extra slot below,
// and a confirmation dialog before the session is left.
@Composable
fun SessionTopBar(
    fraction: Float,
    onClose: () -> Unit,
    extra: @Composable () -> Unit = {},
) {
    // Dialog visibility lives only in this composable and is kept across recompositions by
    // remember. Each way out of the dialog sets it back to false.
    var ask by remember { mutableStateOf(false) }
    Column(
        Modifier.fillMaxWidth().background(Color.White).statusBarsPadding()
            .padding(horizontal = 14.dp, vertical = 10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Tapping close only raises the dialog. Leaving the session happens in the confirm
            // button, which calls onClose().
            RoundIconButton("✖️", Modifier, Color(0xFFF1F5F9), 48.dp, "Take a break") { ask = true }
            Spacer(Modifier.width(12.dp))
            // The weight gives the progress bar all the row width left over after the 48 dp button
            // and the 12 dp spacer.
            XpBar(fraction, Modifier.weight(1f))
        }
        // The extra slot sits under the button and bar row. LessonScreen fills it with StepChips
        // and QuizScreen with the quiz title.
        extra()
    }
    // Placed outside the Column, so the dialog is not part of the bar's layout.
    if (ask) {
        AlertDialog(
            onDismissRequest = { ask = false },
            title = { Text("Take a break? 💤", fontWeight = FontWeight.ExtraBold, color = Pal.ink) },
            text = {
                Text("Your progress in this round won't be saved. You can always pick up where you were later.")
            },
            confirmButton = { TextButton(onClick = { ask = false; onClose() }) { Text("Yes, pause", color = Pal.flagRed) } },
            dismissButton = { TextButton(onClick = { ask = false }) { Text("Keep going", color = Pal.flagBlue) } },
        )
    }
}

// Row of step chips that shows progress through a lesson: finished steps get a check mark,
// the current step is drawn larger and highlighted.
@Composable
fun StepChips(step: Step) {
    Row(
        Modifier.fillMaxWidth().padding(top = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // One chip is drawn for every Step entry, in declaration order, whatever steps the run
        // actually visits.
        Step.entries.forEach { s ->
            val done = s.ordinal < step.ordinal
            // A chip has one of three states, based on ordinals. For example, with the current
            // step at ordinal 2, chips 0 and 1 are done (green with a check mark), chip 2 is on
            // (blue, 44 dp), and later chips are grey at 36 dp.
            val on = s == step
            // Equal weights split the row width evenly, so chip columns line up whatever their
            // label lengths.
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Box(
                    Modifier
                        .size(if (on) 44.dp else 36.dp)
                        .clip(CircleShape)
                        .background(
                            if (done) Pal.go
                            else if (on) Pal.flagBlue
                            else Color(0xFFE2E8F0)
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // A finished chip swaps its step icon for a check mark. The current and future
                    // chips keep s.icon.
                    Text(
                        if (done) "\u2713" else s.icon,
                        color = Color.White,
                        fontSize = if (on) 22.sp else 17.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
                // Only the current step's label is tinted blue. Done and future labels both use
                // the soft colour.
                Text(
                    s.label,
                    color = if (on) Pal.flagBlue else Pal.soft,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }
        }
    }
}

// Lays out the session top bar with the step chips and the animated content
// for the current lesson step.
@Composable
fun LessonScreen(app: AppController, run: LessonRun, animate: Boolean = true) {
    // The column is the top bar and then a weighted content box, so the step content takes all the
    // height below the bar.
    Column(Modifier.fillMaxSize().background(Pal.cream)) {
        // Close returns home without saving anything here. The confirmation dialog in
        // SessionTopBar is the only guard.
        SessionTopBar(run.fraction, onClose = { app.home() }) { StepChips(run.step) }
        // Content is capped at 760 dp and centred, so on wide screens the step stays a readable
        // column.
        Box(Modifier.weight(1f).widthIn(max = 760.dp).align(Alignment.CenterHorizontally)) {
            // The key holds both step and index. Moving to the next card inside the same step
            // therefore also runs the fade and scale transition, not only a change of step.
            AnimatedContent(
                targetState = run.step to run.index,
                transitionSpec = { (fadeIn() + scaleIn(initialScale = 0.96f)) togetherWith fadeOut() },
                label = "step",
            ) { (step, idx) ->
                when (step) {
                    // The card comes from the idx captured in the animated state, not from
                    // run.index. While an outgoing card fades, it keeps drawing its own card.
                    Step.MEET -> MeetStep(app, run, run.cards[idx], animate)
                    // When run.hear is null the HEAR step renders nothing. PLAY below handles
                    // run.play the same way.
                    Step.HEAR -> run.hear?.let { QuizPlayer(it, app.content, app.voice, animate = animate) }
                    Step.SAY  -> SayStep(app, run, run.cards[idx], animate)
                    Step.PLAY -> run.play?.let { QuizPlayer(it, app.content, app.voice, animate = animate) }
                    // USE takes no card index and builds its content from the whole run.cards
                    // list.
                    Step.USE  -> UseStep(app, run, animate)
                }
            }
        }
    }
}

// Introduces a word to the child, with its voice, card and next-step controls.
@Composable
fun MeetStep(app: AppController, run: LessonRun, c: Card, animate: Boolean = true) {
    // Keyed on the card id, so the meet line plays once each time a new card appears, not on every
    // recomposition. The spread operator passes every element of run.meetLine(c) to say.
    LaunchedEffect(c.id) { if (animate) app.voice.say(*run.meetLine(c)) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Zan's mouth follows app.voice.speaking, so the character animates while the voice
            // plays.
            Zan(size = 84.dp, mood = ZanMood.TALK, talking = app.voice.speaking.collectAsState().value, animate = animate,
                color = ZanColor.forMoment(run.unit.key, cardId = c.id, kreyol = c.kreyol))
            SpeechBubble("This word is KREYÒL. Say it with me!", Modifier.padding(start = 8.dp))
        }
        Spacer(Modifier.height(16.dp))
        WordCard(c)
        Spacer(Modifier.height(18.dp))
        // Replays the same meetLine that the effect above plays on entry.
        HearButton(modifier = Modifier.fillMaxWidth(0.7f), onClick = { app.voice.say(*run.meetLine(c)) })
        Spacer(Modifier.height(14.dp))
        // With 3 cards, lastIndex is 2, so on index 2 the button reads "Let's play!". On indexes 0
        // and 1 it reads "Next word".
        val isLast = run.index >= run.cards.lastIndex
        // Both labels call run.next(). LessonRun decides whether that means the next card or the
        // next step.
        GoButton(if (isLast) "Let's play!" else "Next word", Modifier.fillMaxWidth(0.7f), emoji = "➜", onClick = { run.next() })
        Spacer(Modifier.height(14.dp))
        // The index is zero-based, so 1 is added for display: index 0 of 3 cards reads "Word 1 of
        // 3".
        Text("Word ${run.index + 1} of ${run.cards.size}", color = Pal.soft, fontWeight = FontWeight.Bold)
        // A grown-up hint, hidden entirely when a card doesn't define one.
        if (c.hint.isNotBlank()) {
            Text("Grown-up tip: ${c.hint}",
                color = Pal.soft, fontSize = 14.sp, textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 10.dp))
        }
    }
}

// A card with a picture, the Kreyol word, its blend and its English meaning.
@Composable
fun WordCard(c: Card) {
    // Shadow comes before clip so it is drawn outside the rounded shape rather than cut off. The
    // border comes after the background so it paints over the white.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(12.dp, RoundedCornerShape(36.dp))
            .clip(RoundedCornerShape(36.dp))
            .background(Color.White)
            .border(4.dp, Pal.flagBlue.copy(alpha = 0.15f), RoundedCornerShape(36.dp))
            .padding(22.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box {
            // The tile colour comes from the card's colour string through Pal.hex, and the artwork
            // from Art.card(c), with c.emoji passed alongside.
            PictureTile(c.emoji, Pal.hex(c.color), art = Art.card(c), size = 190.dp)
            // Only sound cards get the red badge. For them the badge shows c.grapheme, falling
            // back to c.title when grapheme is null.
            if (c.isSound) {
                // the sound being practised, big, at the top end corner of the picture
                Text(
                    c.grapheme ?: c.title, color = Color.White, fontFamily = baloo,
                    fontWeight = FontWeight.ExtraBold, fontSize = 40.sp,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .offset(16.dp, (-12).dp)
                        .shadow(6.dp, CircleShape)
                        .clip(CircleShape)
                        .background(Pal.flagRed)
                        .padding(horizontal = 18.dp, vertical = 2.dp)
                )
            }
        }
        // The Box above overlaps the badge with the picture. The offset of 16 dp right and 12 dp
        // up pushes the badge partly beyond the tile's corner.
        Spacer(Modifier.height(10.dp))
        // colour the sound being practised
        HighlightedWord(c.kreyol, c.highlight, fontSize = 68.sp)
        // the blend, shown only when it is not blank and differs from the word
        if (c.blend.isNotBlank() && c.blend != c.kreyol) {
            // For example, a blend equal to the Kreyòl word, or an empty blend, shows no line
            // here, so the word is not repeated.
            Text(
                c.blend, color = Pal.soft, fontFamily = baloo, fontWeight = FontWeight.Bold,
                fontSize = 24.sp, letterSpacing = 2.sp
            )
        }
        // The English meaning always appears, under a fixed "means" label.
        Text("means", color = Pal.soft, fontWeight = FontWeight.Bold)
        Text(
            c.english, color = Pal.navy, fontFamily = baloo, fontWeight = FontWeight.ExtraBold,
            fontSize = 30.sp, textAlign = TextAlign.Center
        )
    }
}

// The SayStep screen: shows the Zan character speaking a card's phrase, a speech bubble,
// the phrase itself with its translation, and the buttons to hear it again or move on.
@Composable
fun SayStep(app: AppController, run: LessonRun, c: Card, animate: Boolean = true) {
    // Speak the phrase when the card appears, except on the first card of the run.
    LaunchedEffect(c.id) { if (animate && run.index > 0) app.voice.say(kr(c.kreyol)) }
    // The card sits in a vertical scroll so the button row stays reachable on short screens.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        // Collected with by delegation, so this step recomposes whenever speaking flips.
        val speaking by app.voice.speaking.collectAsState()
        Zan(size = 130.dp, mood = ZanMood.TALK, talking = speaking, animate = animate,
            color = ZanColor.forMoment(run.unit.key, cardId = c.id, kreyol = c.kreyol))
        SpeechBubble("Listen… now YOU say it out loud!")
        Spacer(Modifier.height(16.dp))
        // The row keeps the picture at a fixed 110 dp and puts the word and meaning beside it.
        Row(Modifier.fillMaxWidth().shadow(10.dp, RoundedCornerShape(32.dp)).clip(RoundedCornerShape(32.dp)).background(Color.White).padding(18.dp),
            verticalAlignment = Alignment.CenterVertically) {
            PictureTile(emoji = c.emoji, colorHex = Pal.hex(c.color), size = 110.dp, art = Art.card(c))
            Column(Modifier.padding(start = 16.dp)) {
                // TextAlign.Start left-aligns the highlighted word beside the picture, where
                // WordCard centres it.
                HighlightedWord(c.kreyol, c.highlight, fontSize = 52.sp, textAlign = TextAlign.Start)
                Text(c.english, color = Pal.soft, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
        }
        Spacer(Modifier.height(18.dp))
        // Replays only the Kreyòl word, without the English.
        HearButton(Modifier.fillMaxWidth(0.75f), "Hear Zan say it", onClick = { app.voice.say(kr(c.kreyol)) })
        Spacer(Modifier.height(14.dp))
        // Nothing records whether the child spoke. The button just advances the run.
        GoButton("I said it!", Modifier.fillMaxWidth(0.75f), "🗣️", 92.dp, onClick = { run.next() })
    }
}

// Lists up to four sentences of the lesson run that can be tapped to hear them,
// then the mission (if any) and the go button.
@Composable
fun UseStep(app: AppController, run: LessonRun, animate: Boolean = true) {
    // Only cards with a non-blank Kreyòl sentence are kept, and at most the first four in card
    // order. A card whose English sentence is blank still shows, with an empty second line.
    val lines = run.cards.filter { it.useItKr.isNotBlank() }.take(4)
    // The mission is looked up from the run's cards. When it is null, the mission card below is
    // skipped.
    val mission = app.missionFor(run.cards)
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The Zan colour is keyed on the first card whose id is "l1-food-dlo" or whose Kreyòl
            // is "dlo", ignoring case. The kreyol argument uses only the Kreyòl match. When no
            // card matches, both arguments are null.
            Zan(size = 84.dp, mood = ZanMood.WAVE, animate = animate, color = ZanColor.forMoment(run.unit.key, cardId = run.cards.firstOrNull { it.id == "l1-food-dlo" || it.kreyol.equals("dlo", true) }?.id, kreyol = run.cards.firstOrNull { it.kreyol.equals("dlo", true) }?.kreyol))
            SpeechBubble("Our words in real life! Tap a sentence to hear it.", Modifier.padding(start = 8.dp))
        }
        Spacer(Modifier.height(14.dp))
        // Each sentence row is clickable as a whole and speaks the Kreyòl sentence, then the
        // English one.
        lines.forEach { c ->
            Row(Modifier.fillMaxWidth().padding(vertical = 6.dp)
                .shadow(4.dp, RoundedCornerShape(24.dp))
                .clip(RoundedCornerShape(24.dp)).background(Color.White)
                .clickable { app.voice.say(kr(c.useItKr), en(c.useItEn)) }
                .padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                // The picture uses the same card art as the MEET and SAY steps, at 60 dp.
                ArtEmoji(Art.card(c), c.emoji, 60.dp, fontSize = 40.sp)
                Column(Modifier.padding(start = 12.dp).weight(1f)) {
                    Text(c.useItKr, color = Pal.flagBlue, fontSize = 26.sp,
                        fontWeight = FontWeight.ExtraBold, fontFamily = baloo, lineHeight = 28.sp)
                    Text(c.useItEn, color = Pal.soft, fontWeight = FontWeight.Bold)
                }
                Text("🔊", fontSize = 26.sp)
            }
        }
        // The spacer sits inside let, so there is no extra gap when the mission is null.
        mission?.let {
            Spacer(Modifier.height(14.dp)); MissionCard(it.kr, it.en)
        }
        Spacer(Modifier.height(18.dp))
        // Passed as a trailing lambda, so run.next() is the button's onClick.
        GoButton("I'll do it!", Modifier.fillMaxWidth(), emoji = "🎉") { run.next() }
    }
}

// The MissionCard composable draws a gold-bordered card with a title and two lines of text.
@Composable fun MissionCard(kr: String, en: String) {
  // A soft yellow vertical gradient fills the card, and a gold border is drawn over it after the
  // background.
  Column(Modifier.fillMaxWidth().shadow(8.dp, RoundedCornerShape(28.dp)).clip(RoundedCornerShape(28.dp)).background(Brush.verticalGradient(listOf(Color(0xFFFFF3C4), Color(0xFFFFE08A)))).border(4.dp, Pal.gold, RoundedCornerShape(28.dp)).padding(18.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
    // The heading is fixed text. Only the two lines below come from the arguments.
    Text("🏠 Today's Mission", color = Pal.navy, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, fontFamily = baloo)
    // The Kreyòl line is larger and blue, the English line smaller and navy.
    Text(kr, color = Pal.flagBlue, fontSize = 30.sp, fontWeight = FontWeight.ExtraBold, fontFamily = baloo)
    Text(en, color = Pal.navy, fontSize = 17.sp, fontWeight = FontWeight.Bold)
  }
}

/**
 * Full-screen quiz that wraps QuizPlayer in the session top bar, with the title in the bar's extra
 * slot. It also installs the hook that records the session when the runner finishes.
 */
@Composable
fun QuizScreen(app: AppController, runner: QuizRunner, title: String,
               animate: Boolean = true) {
    // Finish hook: record the session result. Set once per runner.
    LaunchedEffect(runner) {
        // The guard leaves an existing hook alone, so relaunching for the same runner, or a hook
        // set elsewhere, is not replaced.
        if (runner.onFinished == null) {
            // The lambda reads runner.session only when it runs. The counts it reports are those
            // at finish time, not at the moment the hook was installed.
            runner.onFinished = {
                app.finishSession(title, runner.session.correctCount,
                    runner.session.answered, runner.session.newlyMastered.size,
                    mission = app.progress.lastMission, chunkId = null)
            }
        }
    }
    // Same layout as LessonScreen: a top bar, then a weighted box capped at 760 dp and centred.
    Column(Modifier.fillMaxSize().background(Pal.cream)) {
        // Closing still goes through the confirmation dialog. Confirming calls app.home() and does
        // not invoke onFinished.
        SessionTopBar(runner.fraction, { app.home() }) {
            Text(title, fontFamily = baloo, fontWeight = FontWeight.ExtraBold, fontSize = 20.sp,
                color = Pal.navy, modifier = Modifier.padding(top = 6.dp))
        }
        Box(Modifier.weight(1f).widthIn(max = 760.dp).align(Alignment.CenterHorizontally)) {
            QuizPlayer(runner, app.content, app.voice, animate = animate)
        }
    }
}

// Results screen shown after a lesson: celebration, stat tiles, the mission and next-sticker
// cards and the continue button. Speaks a praise line when animation is on.
@Composable
fun ResultsScreen(app: AppController, s: SessionSummary, animate: Boolean = true) {
    // Keyed on the summary, so the praise plays once per result shown.
    LaunchedEffect(s) {
        // With animation off, the screen stays silent.
        if (!animate) return@LaunchedEffect
        // Only the first praise line is used. An empty list falls back to the fixed English line.
        val praise = app.content.praiseLines.firstOrNull()
        if (praise != null) app.voice.say(kr(praise.kreyol), en(praise.english))
        else app.voice.say(en("You did it! Bravo!"))
    }
    // Computed on every recomposition from the current content and progress. A null result hides
    // the sticker row.
    val nextSticker = World.nextSticker(app.content, app.progress)
    Box(Modifier.fillMaxSize().background(Pal.cream)) {
        // The scroll lets the tall results column fit on short screens, and Confetti stays fixed
        // on top.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()), horizontalAlignment = Alignment.CenterHorizontally) {
            Box(Modifier.fillMaxWidth().height(250.dp), contentAlignment = Alignment.Center) {
                SunnySky(Modifier.matchParentSize(), animate = animate)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Zan's mood comes from the summary's celebration value.
                    Zan(size = 170.dp, mood = s.celebration, animate = animate)
                    CheckBurst(size = 140.dp)
                }
            }
            Text("Lesson complete!", fontFamily = baloo, fontWeight = FontWeight.ExtraBold, fontSize = 38.sp, color = Pal.goDeep, modifier = Modifier.padding(top = 16.dp))
            Text(s.title, fontSize = 18.sp, fontWeight = FontWeight.Bold, color = Pal.navy, textAlign = TextAlign.Center, modifier = Modifier.padding(horizontal = 20.dp))
            Spacer(Modifier.height(18.dp))
            // The three tiles take equal weights, so they share the row width evenly.
            Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                StatTile("✓", s.correct.toString(), "Correct", Pal.go, Modifier.weight(1f))
                StatTile("🔤", s.practiced.toString(), "Practiced", Pal.choice, Modifier.weight(1f))
                StatTile("⭐", s.newStars.toString(), "New stars", Pal.sunDeep, Modifier.weight(1f))
            }
            // The mission card appears only when the summary carries one.
            if (s.mission != null) { Spacer(Modifier.height(16.dp)); Box(Modifier.padding(horizontal = 16.dp)) { MissionCard(s.mission.kr, s.mission.en) } }
            if (nextSticker != null) {
                Spacer(Modifier.height(14.dp))
                Row(Modifier.padding(horizontal = 16.dp).fillMaxWidth().clip(RoundedCornerShape(22.dp)).background(Color.White).padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The art key is built from the sticker's Kreyòl name, with its emoji passed
                    // alongside.
                    ArtEmoji("sticker:${nextSticker.kreyolName}", nextSticker.emoji, size = 60.dp, fontSize = 40.sp, shape = CircleShape, contentScale = ContentScale.Fit)
                    Column(Modifier.padding(start = 12.dp)) {
                        Text("Next sticker: ${nextSticker.name}", fontWeight = FontWeight.ExtraBold, color = Pal.navy, fontSize = 18.sp)
                        // The category is turned into an English set name through SetNames before
                        // it is shown.
                        Text("Master ${SetNames.english(nextSticker.category)} to light up ${nextSticker.place}.", fontWeight = FontWeight.SemiBold, color = Pal.soft)
                    }
                }
            }
            Spacer(Modifier.height(22.dp))
            // Continue only navigates home. Recording is done elsewhere, for example by the quiz
            // finish hook.
            GoButton("CONTINUE", onClick = { app.home() }, modifier = Modifier.padding(horizontal = 20.dp).fillMaxWidth())
            Spacer(Modifier.height(30.dp))
        }
        // Confetti is the Box's last child, so it draws over the scrolling column. It is seeded
        // from the summary's hash, so equal summaries give the same seed.
        if (animate) Confetti(seed = s.hashCode())
    }
}

// A rounded, shadowed tile holding an icon, a large value and a small label.
@Composable
fun StatTile(icon: String, value: String, label: String, c: Color, modifier: Modifier) {
  // The caller's modifier comes first, so the weight passed by ResultsScreen applies before the
  // shadow, clip and border.
  Column(
    modifier = modifier
      .shadow(6.dp, RoundedCornerShape(22.dp))
      .clip(RoundedCornerShape(22.dp))
      .background(Color.White)
      .border(3.dp, c, RoundedCornerShape(22.dp))
      .padding(12.dp),
    horizontalAlignment = Alignment.CenterHorizontally,
    verticalArrangement = Arrangement.Top,
  ) {
    // The icon, the value and the border all share the colour c, so each tile reads as one colour.
    Text(icon, fontSize = 26.sp, color = c); Text(value, fontFamily = baloo, fontSize = 34.sp, fontWeight = FontWeight.ExtraBold, color = c)
    // The label stays in the soft colour whatever c is.
    Text(label, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold, color = Pal.soft)
  }
}
