/*
 * Draws a single question from a QuizRunner and handles its answer. A tap flows through pick into
 * runner.choose, which sets runner.feedback. Once feedback is set, the tiles recolour, a random
 * praise or try-again line is spoken, a wrong tile shakes, and a pinned panel offers Continue,
 * which calls runner.proceed. Per-question state is keyed on the question object, so each new
 * question starts with no pick, an empty sentence and fresh shake animators. Build questions join
 * their tapped words into one string and send it through the same pick path as a single answer.
 */
package com.valvito.sonaktimo.ui.screens

import androidx.compose.animation.core.Animatable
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

import com.valvito.sonaktimo.QuizRunner
import com.valvito.sonaktimo.audio.Say
import com.valvito.sonaktimo.audio.Voice
import com.valvito.sonaktimo.audio.kr
import com.valvito.sonaktimo.data.Content
import com.valvito.sonaktimo.engine.Question
import com.valvito.sonaktimo.ui.components.Art
import com.valvito.sonaktimo.ui.components.ArtEmoji
import com.valvito.sonaktimo.ui.components.ChunkyButton
import com.valvito.sonaktimo.ui.components.GoButton
import com.valvito.sonaktimo.ui.components.HearButton
import com.valvito.sonaktimo.ui.components.PictureTile
import com.valvito.sonaktimo.ui.components.SpeechBubble
import com.valvito.sonaktimo.ui.components.Zan
import com.valvito.sonaktimo.ui.components.ZanMood
import com.valvito.sonaktimo.ui.theme.Pal
import com.valvito.sonaktimo.ui.theme.baloo

// Draws the runner's current question by type, answers it through the runner, then shows the
// feedback with a Continue button that moves the runner on.
@Composable
fun QuizPlayer(runner: QuizRunner, content: Content, voice: Voice, animate: Boolean = true) {
    // After the last question the runner's onFinished leaves this screen; nothing is drawn.
    val q = runner.question ?: return
    // Read once per composition to drive colours and the panel; pick reads runner.feedback
    // directly because this value is stale inside a click handler.
    val fb = runner.feedback
    // Compared with every answer string to paint the right tile green and to place the assist
    // ring; for Build it is the whole sentence.
    val right = runner.session.correctAnswerOf(q)
    // The answer string behind each tile, in drawing order; Build has its sentence row as one tile.
    val answers = when (q) {
        is Question.Picture -> q.choices.map { it.id }
        is Question.Word -> q.choices
        is Question.Letter -> q.choices
        is Question.Recall -> q.choices
        is Question.Answer -> q.choices.map { it.answer }
        is Question.Twins -> listOf(q.a, q.b)
        is Question.Build -> listOf(right)
    }
    // What the question speaks; Recall and Build are silent unless a hint is asked for.
    val prompt: Say? = when (q) {
        is Question.Picture -> kr(q.card.kreyol)
        is Question.Word -> kr(q.card.kreyol)
        is Question.Letter -> kr(q.card.kreyol)
        is Question.Twins -> kr((if (q.target == q.a) q.exampleA else q.exampleB)?.kreyol ?: q.target)
        is Question.Answer -> kr(q.dialogue.ask)
        is Question.Recall, is Question.Build -> null
    }
    // The English instruction shown in Zan's speech bubble.
    val ask = when (q) {
        is Question.Picture -> "Tap the picture you hear!"
        is Question.Word -> "Tap the word you hear!"
        is Question.Letter, is Question.Twins -> "Tap the sound you hear!"
        is Question.Recall -> "How do you say it in Kreyòl?"
        is Question.Build -> "Build it in Kreyòl!"
        is Question.Answer -> "What do you answer?"
    }
    // Keyed on q, so it resets to null when the runner moves on; it is used only to paint the
    // wrong pick red.
    var picked by remember(q) { mutableStateOf<String?>(null) }
    // Also keyed on q, so a new Build question starts with no words placed.
    val built = remember(q) { mutableStateListOf<Int>() }  // Build: indices into tiles, in tapped order
    // One shake animator per entry in answers, index for index; Build has one entry, so its
    // sentence box uses shakes[0] and Check passes 0.
    val shakes = remember(q) { answers.map { Animatable(0f) } }
    // The scope belongs to this composition, so a running shake ends if the player leaves the
    // screen.
    val scope = rememberCoroutineScope()
    // Drives Zan's talking animation while the voice is speaking.
    val speaking by voice.speaking.collectAsState()
    // Spoken once per question; with animate off only the hear button speaks.
    LaunchedEffect(q) { if (animate && prompt != null) voice.say(prompt) }

    // Hands the answer to the runner, then gives spoken and visual feedback; i picks the tile that
    // shakes.
    fun pick(a: String, i: Int) {
        // Once feedback is showing, further taps are ignored, so only the first answer counts for
        // each question.
        if (runner.feedback != null) return
        picked = a
        runner.choose(a)
        // If choose left no feedback, there is nothing to say or shake.
        val f = runner.feedback ?: return
        (if (f.correct) content.praiseLines else content.tryAgainLines).randomOrNull()?.let { voice.say(kr(it.kreyol)) }
        // The shake is launched rather than awaited, so pick returns at once; with animate off,
        // nothing moves.
        if (!f.correct && animate) scope.launch { shakeAt(shakes, i) }
    }
    // Hearing the answer itself counts as a hint.
    fun hint(s: String) { runner.hinted = true; voice.say(kr(s)) }

    // Lays out tile indices three to a row, each showing words[t]; onTap gets the index, not the
    // word, so two identical words stay separate tiles.
    @Composable
    fun tiles(ids: List<Int>, words: List<String>, onTap: (Int) -> Unit) = ids.chunked(3).forEach { row ->
        Row(Modifier.padding(4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            row.forEach { t ->
                Text(words[t], Modifier.shadow(3.dp, RoundedCornerShape(16.dp)).clip(RoundedCornerShape(16.dp))
                    .background(Pal.white).clickable { onTap(t) }.padding(horizontal = 16.dp, vertical = 10.dp),
                    fontFamily = baloo, fontWeight = FontWeight.ExtraBold, fontSize = 22.sp, color = Pal.navy)
            }
        }
    }

    // The question area takes weight(1f) and scrolls, so the feedback panel below it stays on
    // screen however long the question is.
    Column(Modifier.fillMaxSize()) {
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Zan(size = 84.dp, mood = ZanMood.TALK, talking = speaking, animate = animate)
                SpeechBubble(ask, Modifier.padding(start = 8.dp))
            }
            Spacer(Modifier.height(16.dp))
            when (q) {
                is Question.Recall -> {
                    // Recall shows only the picture and the English; the player has to produce the
                    // Kreyòl from memory.
                    PictureTile(q.card.emoji, Pal.hex(q.card.color), 150.dp, Art.card(q.card))
                    Text(q.card.english, color = Pal.navy, fontFamily = baloo, fontWeight = FontWeight.ExtraBold,
                        fontSize = 28.sp, textAlign = TextAlign.Center)
                    // When audioLocked is set, the hint button is hidden; otherwise using it marks
                    // the runner as hinted.
                    if (!q.audioLocked) HearButton(Modifier.fillMaxWidth(0.7f), "Hear a hint") { hint(q.card.kreyol) }
                }
                is Question.Build -> {
                    Text(q.promptEn, color = Pal.navy, fontFamily = baloo, fontWeight = FontWeight.ExtraBold,
                        fontSize = 26.sp, textAlign = TextAlign.Center)
                    Spacer(Modifier.height(8.dp))
                    // The Build hint speaks the card's useItKr sentence and is always offered,
                    // since Build has no lock check.
                    HearButton(Modifier.fillMaxWidth(0.7f), "Hear a hint") { hint(q.card.useItKr) }
                }
                else -> {
                    // A dialogue shows who asks, in Kreyòl with the English under it.
                    if (q is Question.Answer) Row(Modifier.padding(bottom = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(speakerEmoji(q.dialogue.speaker), fontSize = 40.sp)
                        Column(Modifier.padding(start = 8.dp).shadow(3.dp, RoundedCornerShape(22.dp))
                            .clip(RoundedCornerShape(22.dp)).background(Pal.white).padding(14.dp)) {
                            Text(q.dialogue.speaker, fontWeight = FontWeight.ExtraBold, fontSize = 13.sp, color = Pal.flagBlue)
                            Text(q.dialogue.ask, fontFamily = baloo, fontWeight = FontWeight.ExtraBold, fontSize = 24.sp, color = Pal.navy)
                            Text(q.dialogue.askEn, fontWeight = FontWeight.Bold, fontSize = 14.sp, color = Pal.soft)
                        }
                    }
                    // prompt is non-null in this branch because only Recall and Build map it to
                    // null.
                    HearButton(Modifier.fillMaxWidth(0.7f)) { prompt?.let { voice.say(it) } }
                }
            }
            Spacer(Modifier.height(16.dp))
            if (q is Question.Build) {
                // The sentence so far (tap a word to send it back), then the words left to tap.
                val shape = RoundedCornerShape(22.dp)
                // Before feedback the sentence box is sand; after it turns green or red, and it
                // shakes through shakes[0] when wrong.
                Column(Modifier.fillMaxWidth().graphicsLayer { translationX = shakes[0].value }.heightIn(min = 64.dp)
                    .clip(shape).background(if (fb == null) Pal.sand else if (fb.correct) Pal.go else Pal.flagRed).padding(6.dp)) {
                    // Tapping a placed word removes that tile index and sends it back to the pool;
                    // once answered, the list is frozen.
                    tiles(built, q.tiles) { if (fb == null) built.remove(it) }
                }
                Spacer(Modifier.height(12.dp))
                // The pool is every tile index not yet placed, kept in the original tile order.
                tiles(q.tiles.indices.filter { it !in built }, q.tiles) { if (fb == null) built.add(it) }
                Spacer(Modifier.height(12.dp))
                // Check appears only before feedback and once at least one word is placed.
                if (fb == null && built.isNotEmpty()) {
                    // The sentence is the placed words joined by single spaces, in tapped order,
                    // and is judged like any other answer.
                    ChunkyButton("Check", Modifier.fillMaxWidth(0.7f)) { pick(built.joinToString(" ") { q.tiles[it] }, 0) }
                }
            } else answers.withIndex().chunked(if (q is Question.Answer) 1 else 2).forEach { row ->
                Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Dialogue answers get one per row because they are longer; every other type
                    // gets two per row.
                    row.forEach { (i, a) ->
                        val shape = RoundedCornerShape(22.dp)
                        // After feedback the right tile turns green and a wrong pick turns red.
                        // For example, with right "a" and picked "b", tile a is green, b is red
                        // and the rest stay white.
                        val fill = if (fb == null) Pal.white else if (a == right) Pal.go else if (a == picked) Pal.flagRed else Pal.white
                        // With assist the right picture is ringed in gold before any answer.
                        val marked = q is Question.Picture && q.assist && a == right
                        // Each tile's translation is read from its own animator, so only the
                        // tapped wrong tile shakes.
                        Column(Modifier.weight(1f).graphicsLayer { translationX = shakes[i].value }
                            .shadow(4.dp, shape).clip(shape).background(fill)
                            .border(if (marked) 5.dp else 2.dp, if (marked) Pal.sun else Pal.line, shape)
                            .clickable { pick(a, i) }
                            // A picture tile shows no word, so it carries the card's Kreyòl as its description.
                            .then(if (q is Question.Picture) Modifier.semantics { contentDescription = q.choices[i].kreyol } else Modifier)
                            .padding(14.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                            // Text turns white on a green or red fill and stays navy on white.
                            val ink = if (fill == Pal.white) Pal.navy else Pal.white
                            when (q) {
                                is Question.Picture -> q.choices[i].let { PictureTile(it.emoji, Pal.hex(it.color), 110.dp, Art.card(it)) }
                                else -> {
                                    // A Twins tile shows its example card's art above the sound
                                    // when that example exists.
                                    if (q is Question.Twins) (if (i == 0) q.exampleA else q.exampleB)?.let { ArtEmoji(Art.card(it), it.emoji, 64.dp) }
                                    Text(a, fontFamily = baloo, fontWeight = FontWeight.ExtraBold, color = ink,
                                        fontSize = if (q is Question.Answer) 22.sp else 28.sp, textAlign = TextAlign.Center)
                                }
                            }
                        }
                    }
                }
            }
        }
        // The panel shows only while feedback is set, and stays until Continue is pressed.
        fb?.let { f ->
            // A picture's answer is a card id, so the card's Kreyòl is shown instead.
            val shown = if (q is Question.Picture) q.card.kreyol else f.answerText
            // A 15% tint of green or red marks the result without hiding the text.
            Column(Modifier.fillMaxWidth().background((if (f.correct) Pal.go else Pal.flagRed).copy(alpha = 0.15f)).padding(20.dp)) {
                Text(if (f.correct) "Great job! 🎉" else "Not quite!", fontFamily = baloo, fontWeight = FontWeight.ExtraBold,
                    fontSize = 28.sp, color = if (f.correct) Pal.goDeep else Pal.flagRed)
                Text("Answer: $shown", fontWeight = FontWeight.Bold, fontSize = 20.sp, color = Pal.navy)
                // Shown when the runner has queued this card to come back later.
                if (f.returnsLater) Text("🔁 This one comes back later.", fontWeight = FontWeight.Bold, color = Pal.soft)
                if (f.newlyMastered) Text("⭐ New star!", fontWeight = FontWeight.ExtraBold, fontSize = 20.sp, color = Pal.sunDeep)
                Spacer(Modifier.height(12.dp))
                // proceed changes runner.question, which resets every remember(q) value and speaks
                // the next prompt.
                GoButton("Continue", Modifier.fillMaxWidth()) { runner.proceed() }
            }
        }
    }
}
