/*
 * Renders a story as a run of numbered screens: a cover at 0, the story pages, then a vocabulary
 * list, comprehension questions and a culture note. The page number comes from the caller and
 * changes only through app.storyPage or a return to the library. StoryReaderScreen draws the
 * header and the Back/Next bar, picks the body by comparing the page number with a StoryLayout
 * remembered per story, and owns the read-to-me flag that the cover and page views read and set
 * through a callback. The cover and each story page build a narrator from app.voice and pass its
 * word index to HighlightedLine, which highlights that word and underlines words that have a
 * Kreyòl clip. With read-to-me on, a page reads its line, waits 900 ms and requests the next page,
 * so the reader advances on its own as far as the vocab page.
 */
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valvito.sonaktimo.AppController
import com.valvito.sonaktimo.HomeTab
import com.valvito.sonaktimo.ui.components.ChunkyButton
import com.valvito.sonaktimo.ui.components.Pill
import com.valvito.sonaktimo.ui.components.RoundIconButton
import com.valvito.sonaktimo.ui.theme.Pal
import com.valvito.sonaktimo.ui.theme.baloo
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import com.valvito.sonaktimo.data.Story
import com.valvito.sonaktimo.engine.StoryVocab
import com.valvito.sonaktimo.ui.components.Art
import com.valvito.sonaktimo.ui.components.ArtOr
import com.valvito.sonaktimo.ui.components.HearButton
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.ui.platform.LocalContext
import com.valvito.sonaktimo.audio.kr
import com.valvito.sonaktimo.data.StoryPage
import kotlinx.coroutines.delay
import com.valvito.sonaktimo.audio.en
import com.valvito.sonaktimo.ui.components.ArtEmoji
import com.valvito.sonaktimo.ui.components.Zan
import com.valvito.sonaktimo.ui.components.ZanMood

/** Reader for one story: a title header, the current page, and back / next navigation. */
@Composable
fun StoryReaderScreen(app: AppController, storyId: String, page: Int, animate: Boolean = true) {
    // If no story has this id, the screen composes nothing at all, not even the header or the
    // navigation bar.
    val story = app.content.stories.firstOrNull { it.id == storyId } ?: return
    // The layout is rebuilt only when storyId changes; its page numbers (n, vocabPage,
    // questionsPage, last, total) drive both the body selection and the navigation bar.
    val lay = remember(storyId) { StoryLayout(story) }
    // Held here rather than in the page views, so the flag survives moving between pages of one
    // story; it resets to off for a different storyId, and Back also turns it off.
    var readToMe by remember(storyId) { mutableStateOf(false) }

    Column(
        Modifier.fillMaxSize().background(Pal.cream).statusBarsPadding(),
    ) {
        Row(
            Modifier.fillMaxWidth().padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Stops app.voice before going home, so a title or line being read is stopped before
            // the library tab is shown.
            RoundIconButton(
                emoji = "⬅️", size = 50.dp,
                contentDescription = "Back to the library",
            ) { app.voice.stop(); app.home(HomeTab.LIBRARY) }
            // Uses the Kreyòl title when the story has one, otherwise the plain title; at most two
            // lines, taking the width left between the back button and the level pill.
            Text(
                story.kreyolTitle ?: story.title,
                fontFamily = baloo, fontWeight = FontWeight.ExtraBold, fontSize = 22.sp,
                color = Pal.navy, maxLines = 2, modifier = Modifier.padding(start = 10.dp).weight(1f),
            )
            // Level 1 gets the go colour; every other level gets flag blue.
            Pill("Level ${story.level}", if (story.level == 1) Pal.go else Pal.flagBlue)
        }

        // Page 0 is the cover, then the story pages, then vocab, questions and culture.
        when {
            page == 0 -> StoryCover(app, story, readToMe, { readToMe = it }, animate)
            // Story pages are 1-based on screen, so screen page 1 shows story.pages[0]. The setter
            // lets the page view switch read-to-me, which its auto-advance effect reads.
            page in 1..lay.n -> StoryPageView(app, story, story.pages[page - 1], page, lay, readToMe, { readToMe = it }, animate)
            page == lay.vocabPage -> StoryVocabPage(app, story)
            // Any page number not matched above, including one past questionsPage, falls through
            // to the culture panel.
            page == lay.questionsPage -> StoryQuestions(app, story)
            else -> StoryCulture(app, story)
        }

        Spacer(Modifier.height(8.dp))
        Row(
            Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The cover has no Back button; a Spacer of the same 120 dp keeps the counter and Next
            // button in the same places under SpaceBetween.
            if (page > 0) {
                // Going back clears read-to-me. Otherwise the previous page would read its line
                // and auto-advance straight back to the page just left.
                ChunkyButton("Back", color = Pal.choice, shadowColor = Pal.choiceDeep,
                    modifier = Modifier.width(120.dp), height = 56.dp, fontSize = 20.sp,
                ) { app.voice.stop(); readToMe = false; app.storyPage(storyId, page - 1) }
            } else Spacer(Modifier.width(120.dp))

            // The counter is 1-based: the cover, page 0, shows as 1 of lay.total.
            Text("${page + 1} / ${lay.total}", color = Pal.soft, fontWeight = FontWeight.ExtraBold)

            // Any page at or past lay.last is labelled Done instead of Next.
            ChunkyButton(
                if (page >= lay.last) "Done" else "Next",
                color = Pal.go, shadowColor = Pal.goDeep,
                modifier = Modifier.width(140.dp), height = 56.dp, fontSize = 20.sp,
            ) {
                app.voice.stop()
                // Done records the story through finishStory before returning to the library tab;
                // otherwise the click moves one page forward.
                if (page >= lay.last) { app.finishStory(storyId); app.home(HomeTab.LIBRARY) }
                else app.storyPage(storyId, page + 1)
            }
        }
    }
}

// ── Story ──────────────────────────────────────────────────────────

@Composable
private fun ColumnScope.StoryCover(
    app: AppController,
    story: Story,
    readToMe: Boolean,
    setReadToMe: (Boolean) -> Unit,
    animate: Boolean,
) {
    // Tap the big title (or the hear button) to hear it read aloud with
    // word-follow; the English title sits just below as the support translation.
    val narrator = rememberNarrator(app.voice)
    // Counts title requests. Each tap or hear press bumps it, which restarts the keyed effect
    // below and plays the title again from the start.
    var tick by remember { mutableIntStateOf(0) }
    val title = story.kreyolTitle ?: story.title
    // tick starts at 0 and the guard skips 0, so nothing is read when the cover first appears; the
    // first tap makes tick 1 and plays.
    LaunchedEffect(tick) {
        if (tick > 0) narrator.play(title)
    }
    Column(
        Modifier
            .fillMaxWidth()
            .weight(1f)
            .padding(20.dp)
            .shadow(8.dp, RoundedCornerShape(32.dp))
            .clip(RoundedCornerShape(32.dp))
            .background(Brush.verticalGradient(listOf(Pal.flagBlue, Pal.navy)))
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // Index 0 asks Art for the cover image. The trailing lambda is the fallback: the story
        // emoji, or a book emoji if that emoji is blank.
        val cover = Art.storyPage(story, 0)
        ArtOr(
            cover,
            Modifier
                .fillMaxWidth(0.86f)
                .aspectRatio(4f / 3f)
                .clip(RoundedCornerShape(24.dp)),
            420.dp,
        ) {
            Text(story.emoji.ifBlank { "📖" }, fontSize = 96.sp)
        }
        Spacer(Modifier.height(8.dp))
        // Title words light up in step with narrator.wordIndex at 34 sp. Tapping the line bumps
        // tick, the same as the hear button below.
        HighlightedLine(
            title,
            narrator.wordIndex,
            34,
            Color.White,
            Pal.sun,
            TextAlign.Center,
            Modifier
                .clickable { tick++ }
                .padding(8.dp),
        )
        // The support line uses titleEnglish when present, else the plain title.
        Text(
            story.titleEnglish ?: story.title,
            color = Pal.sun,
            fontWeight = FontWeight.ExtraBold,
            fontSize = 20.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(8.dp),
        )
        // The word count is the size of StoryVocab.of for this story, the same list the vocab page
        // shows.
        Text(
            "${story.pages.size} pages · ${story.questions.size} questions · ${
                StoryVocab.of(app.content, story).size
            } words",
            color = Color.White.copy(alpha = 0.85f),
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(14.dp))
        HearButton(Modifier.width(220.dp), "Hear the title") { tick++ }
        Spacer(Modifier.height(10.dp))
        // onDark picks the translucent style that suits the blue cover gradient.
        ReadToMeToggle(readToMe, setReadToMe, onDark = true)
    }
}

// A small pill toggle for the read-to-me setting.
@Composable
private fun ReadToMeToggle(on: Boolean, set: (Boolean) -> Unit, onDark: Boolean = false) {
    // Off on a dark surface gives translucent white, off elsewhere gives the line colour, and on
    // gives go. The toggle holds no state: a click passes !on to the caller, and only the caller's
    // new value changes what is drawn.
    Row(Modifier.clip(RoundedCornerShape(50))
        .background(if (on) Pal.go else if (onDark) Color.White.copy(alpha = 0.2f) else Pal.line)
        .clickable { set(!on) }.padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // Text is white when on or on a dark surface, and navy only when off on a light surface.
        Text(if (on) "📖 Read to me: ON" else "📖 Read to me: off",
            color = if (on || onDark) Color.White else Pal.navy, fontWeight = FontWeight.ExtraBold)
    }
}

// =========================================================================
// STORY COMPONENTS
// =========================================================================
// Lays the words out as a wrapping FlowRow, highlighting the active word and underlining tappable ones.

@Composable
fun HighlightedLine(
    text: String, activeWord: Int, sizeSp: Int, color: Color, highlight: Color, align: TextAlign,
    modifier: Modifier = Modifier, onWordTap: ((String) -> Unit)? = null, hasClip: (String) -> Boolean = { _ -> false }
) {
    // Split by space and drop blank chunks
    val words = text.split(" ").filter { it.isNotBlank() }
    // Words are centred only for TextAlign.Center; any other alignment packs them at the start, 6
    // dp apart, with 2 dp between wrapped rows.
    FlowRow(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp, if (align == TextAlign.Center) Alignment.CenterHorizontally else Alignment.Start),
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        // activeWord is matched against positions in the filtered list, so "a  b" with a double
        // space yields ["a","b"] and activeWord 1 lights "b". A negative or out-of-range index
        // highlights nothing.
        words.forEachIndexed { i, w ->
            val on = i == activeWord
            // The default hasClip returns false, so a caller that passes only onWordTap gets no
            // tappable words. tappable being true also means onWordTap is non-null when the !!
            // below runs.
            val tappable = onWordTap != null && hasClip(w)
            // The active word gets the highlight background and navy text whatever colour was
            // passed in; clipping before the background rounds the highlight.
            Text(w,
                modifier = Modifier.clip(RoundedCornerShape(12.dp))
                    .background(if (on) highlight else Color.Transparent)
                    .let { m -> if (tappable) m.clickable { onWordTap!!(w) } else m }
                    .padding(horizontal = 4.dp, vertical = 2.dp),
                color = if (on) Pal.navy else color, fontSize = sizeSp.sp, fontWeight = FontWeight.ExtraBold, fontFamily = baloo,
                textDecoration = if (tappable) TextDecoration.Underline else null)
        }
    }
}

// Draws one story page:
// the illustration, the highlighted Kreyol line, the optional English line,
// the hear button, the English toggle and the read-to-me switch.
@Composable private fun ColumnScope.StoryPageView(
    app: AppController, story: Story, page: StoryPage, n: Int, lay: StoryLayout,
    readToMe: Boolean, setReadToMe: (Boolean) -> Unit, animate: Boolean,
) {
    // Needed to check the bundled assets for this page's art.
    val context = LocalContext.current
    val narrator = rememberNarrator(app.voice)
    // Counts taps on the line card or the hear button. It is keyed by story and page number, so it
    // starts again at 0 on every page.
    var replay by remember(story.id, n) { mutableIntStateOf(0) }
    // Keyed only by story, so hiding English carries over to the following pages of the same
    // story.
    var showEnglish by remember(story.id) { mutableStateOf(true) }

    // Voice the line when animating (replayed, read-to-me, or past the first page). In read-to-me
    // mode, once the line has been read, move on to the next page (or the vocab page after the last).
    LaunchedEffect(story.id, n, replay, readToMe) {
        // With animate false nothing plays. StoryReaderScreen passes only pages with n >= 1, so
        // there the line plays whenever animate is true: on entering the page and on each replay.
        if (!(animate && (replay > 0 || readToMe || n >= 1))) return@LaunchedEffect
        narrator.play(page.kreyol)
        // After a manual replay the effect reruns with replay > 0, so the line is read but the
        // page does not advance, even with read-to-me on.
        if (readToMe && replay == 0) {
            // The pause runs inside the effect. Leaving the page, replaying, or turning read-to-me
            // off cancels this coroutine before storyPage is called.
            delay(900)
            // With lay.n = 6, page 5 goes to 6, and page 6 goes to lay.vocabPage rather than 7.
            app.storyPage(story.id, if (n < lay.n) n + 1 else lay.vocabPage)
        }
    }

    Column(Modifier.fillMaxWidth().weight(1f).padding(horizontal = 16.dp).verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally) {
        // Scene: the page illustration, or the scene emojis when no art is bundled.
        val aspect = if (Art.has(context.assets, Art.storyPage(story, n))) Modifier.aspectRatio(4f / 3f) else Modifier.height(210.dp)
        // When art exists for this page, the box takes a 4:3 shape; otherwise a fixed 210 dp band
        // holds the emoji scene built from page.illustration.
        Box(Modifier.fillMaxWidth().then(aspect)
            .shadow(6.dp, RoundedCornerShape(28.dp))
            .clip(RoundedCornerShape(28.dp))
            .background(Brush.verticalGradient(listOf(Color(0xFFFFF4D6), Color(0xFFC9ECFF)))),
            contentAlignment = Alignment.Center) {
            // n is the screen page number, so page art is looked up with the same scheme in which
            // the cover uses 0.
            ArtOr(Art.storyPage(story, n), Modifier.fillMaxSize(), 720.dp,
                fallback = {
                    Text(sceneEmojis(page.illustration), fontSize = 64.sp, textAlign = TextAlign.Center,
                        modifier = Modifier.padding(16.dp))
                })
        }
        Spacer(Modifier.height(14.dp))

        // Line: tap to hear it again; the English line shows while the toggle is on.
        Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp)).background(Color.White)
            .border(2.dp, Pal.line, RoundedCornerShape(24.dp))
            .clickable { replay++ }.padding(14.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // A tap on a word with a Kreyòl clip speaks just that word through kr(). Taps
            // elsewhere on the card bump replay and reread the whole line.
            HighlightedLine(page.kreyol, activeWord = narrator.wordIndex, sizeSp = 30,
                color = Pal.navy, highlight = Pal.sun, align = TextAlign.Center,
                onWordTap = { w -> app.voice.say(kr(w)) }, hasClip = { word -> app.voice.hasKreyol(word) })
            if (showEnglish) Text(page.english, color = Pal.soft, fontSize = 18.sp, fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center, modifier = Modifier.padding(top = 6.dp))
        }
        Spacer(Modifier.height(10.dp))

        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // Same effect as tapping the line card: bumps replay, so the line is read without
            // auto-advancing.
            HearButton(Modifier.width(240.dp), "Hear this line") { replay++ }
            // Flips showEnglish, which shows or hides the English line inside the card above.
            Text(if (showEnglish) "English: ON" else "English: off",
                fontWeight = FontWeight.ExtraBold,
                color = Pal.navy, modifier = Modifier.clip(RoundedCornerShape(50)).background(Pal.line)
                    .clickable { showEnglish = !showEnglish }.padding(horizontal = 14.dp, vertical = 10.dp))
        }
        Spacer(Modifier.height(8.dp))
        // The same read-to-me flag as on the cover, in the light style.
        ReadToMeToggle(readToMe, setReadToMe)
        Spacer(Modifier.height(8.dp))
    }
}

// The vocabulary page of a story: lists the story's words, marks those that have a lesson card,
// and lets the learner tap a word to hear it.
@Composable
private fun ColumnScope.StoryVocabPage(app: AppController, story: Story) {
    // Computed once per story id and reused across recompositions.
    val items = remember(story.id) { StoryVocab.of(app.content, story) }
    // The word whose details are open. Only one is open at a time, and tapping it again closes it.
    var open by remember(story.id) { mutableStateOf<String?>(null) }
    val p = app.progress

    Column(
        Modifier
            .fillMaxWidth()
            .weight(1f)
            .padding(horizontal = 16.dp)
            .verticalScroll(rememberScrollState())
    ) {
        Text("Words from this story", color = Pal.navy, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold, fontFamily = baloo)
        Text(
            "Tap a word to hear it. Words with a card are real lessons in the app.",
            color = Pal.soft, fontWeight = FontWeight.SemiBold
        )
        for (v in items) {
            // A word counts as learned only when it has a card whose progress box is at least 1. A
            // card with no progress entry counts as box 0, so it shows "Lesson card".
            val known = v.card != null && (p.cards[v.card.id]?.box ?: 0) >= 1
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 5.dp)
                    .shadow(3.dp, RoundedCornerShape(22.dp))
                    .clip(RoundedCornerShape(22.dp))
                    .background(Color.White)
                    .clickable {
                        // Each tap toggles the details and also speaks the Kreyòl form, followed
                        // by the English.
                        open = if (open == v.word) null else v.word
                        app.voice.say(kr(v.spoken), en(v.english))
                    }
                    .padding(14.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Uses the card's art when the word has a card, otherwise only the emoji.
                    ArtEmoji(v.card?.let { Art.card(it) }, v.emoji, 52.dp, fontSize = 34.sp)
                    Column(Modifier.padding(start = 12.dp).weight(1f)) {
                        Text(v.spoken, color = Pal.navy, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold, fontFamily = baloo)
                        Text(v.english, color = Pal.soft, fontWeight = FontWeight.Bold)
                    }
                    // Three badges: learned card, unlearned card, or a word found only in the
                    // story.
                    if (v.card != null) {
                        Pill(
                            if (known) "✓ Learned" else "Lesson card",
                            if (known) Pal.go else Pal.flagBlue
                        )
                    } else {
                        Pill("Story word", Pal.soft)
                    }
                }
                // Only card words show details. A story-only word still becomes open on tap but
                // shows nothing extra.
                if (open == v.word && v.card != null) {
                    Spacer(Modifier.height(6.dp))
                    Text(v.card.hint, color = Pal.soft, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    // Only the Kreyòl example is checked; a blank English side still shows.
                    if (v.card.useItKr.isNotBlank()) {
                        Text(
                            "${v.card.useItKr}  —  ${v.card.useItEn}",
                            color = Pal.flagBlue,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.clickable {
                                // Tapping the example speaks its Kreyòl side, then its English
                                // side.
                                app.voice.say(kr(v.card.useItKr), en(v.card.useItEn))
                            }.padding(top = 4.dp)
                        )
                    }
                }
            }
        }
        Spacer(Modifier.height(10.dp))
    }
}

// ---------- Story Questions ----------
@Composable
private fun ColumnScope.StoryQuestions(app: AppController, story: Story) {
    // Indices of questions whose answers are shown; reset when the story changes.
    var revealed by remember(story.id) { mutableStateOf(setOf<Int>()) }
    Column(
        Modifier.fillMaxWidth().weight(1f).padding(horizontal = 16.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // A static mascot heading; animate is off here.
            Zan(size = 64.dp, mood = ZanMood.WAVE, animate = false)
            Column(Modifier.padding(start = 8.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text("What do you remember?", fontFamily = baloo, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold, color = Pal.navy)
                Text("There are no wrong answers. Think first, then peek!", color = Pal.soft, fontWeight = FontWeight.SemiBold)
            }
        }
        // One card per question, numbered from 1 for display while i stays 0-based for the
        // revealed set.
        story.questions.forEachIndexed { i, q ->
            Column(
                Modifier.fillMaxWidth().padding(vertical = 8.dp).shadow(4.dp, RoundedCornerShape(24.dp))
                    .clip(RoundedCornerShape(24.dp)).background(Color.White).padding(16.dp),
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
            ) {
                Text("Question ${i + 1}", color = Pal.flagBlue, fontWeight = FontWeight.ExtraBold)
                // Tapping the question reads it aloud in English.
                Text(
                    q.question,
                    fontFamily = baloo, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, color = Pal.navy,
                    modifier = Modifier.clickable { app.voice.say(en(q.question)) }
                )
                Spacer(Modifier.height(8.dp))
                // Revealing works one way: no control removes an index, so an answer stays shown
                // until the story changes.
                if (i in revealed) {
                    Text(q.answer, fontSize = 18.sp, fontWeight = FontWeight.Bold, color = Pal.goDeep)
                    Text("Nice thinking! ⭐", color = Pal.soft, fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
                } else {
                    // revealed + i builds a new set, and assigning it to the state is what makes
                    // the card recompose with the answer.
                    ChunkyButton(
                        "Show me", modifier = Modifier.fillMaxWidth(), color = Pal.sea, shadowColor = Pal.seaDeep,
                        textColor = Pal.navy, height = 52.dp, fontSize = 20.sp, onClick = { revealed = revealed + i }
                    )
                }
            }
        }
        Spacer(Modifier.height(10.dp))
    }
}

// Culture panel of the story screen: background notes and a discussion prompt
// for grown-ups reading along.
@Composable
private fun ColumnScope.StoryCulture(app: AppController, story: Story) {
    // Scrollable, and weighted to fill the space between header and navigation bar like the other
    // panels.
    Column(Modifier.fillMaxWidth().weight(1f).padding(horizontal = 16.dp).verticalScroll(rememberScrollState())) {
        Text("🌍 For grown-ups & curious learners", color = Pal.navy, fontFamily = baloo, fontWeight = FontWeight.ExtraBold, fontSize = 26.sp)
        Column(Modifier.fillMaxWidth().padding(vertical = 10.dp).shadow(4.dp, RoundedCornerShape(24.dp)).clip(RoundedCornerShape(24.dp)).background(Color.White).padding(18.dp)) {
            // Uses the English title when present, else the plain title.
            Text(story.titleEnglish ?: story.title, fontWeight = FontWeight.ExtraBold, color = Pal.flagBlue)
            Spacer(Modifier.height(6.dp))
            // The story's cultureNote is shown as given, with a taller line height for longer
            // passages.
            Text(story.cultureNote, color = Pal.navy, fontWeight = FontWeight.SemiBold, fontSize = 18.sp, lineHeight = 26.sp)
            Spacer(Modifier.height(10.dp))
            // A fixed discussion prompt, the same for every story.
            Text("Talk about it together: What did you notice? Where have you seen something like this?",
                color = Pal.goDeep, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(10.dp))
    }
}
