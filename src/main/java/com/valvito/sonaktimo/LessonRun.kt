package com.valvito.sonaktimo

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.valvito.sonaktimo.audio.Say
import com.valvito.sonaktimo.audio.en
import com.valvito.sonaktimo.audio.kr
import com.valvito.sonaktimo.data.Card
import com.valvito.sonaktimo.data.Chunk
import com.valvito.sonaktimo.data.LessonUnit
import com.valvito.sonaktimo.engine.Rung
import com.valvito.sonaktimo.engine.World

/** The five-step chunk lesson (MEET -> HEAR -> SAY -> PLAY -> USE).
 *  It plans small question lists and hands the totals to app.finishSession at the end. */
class LessonRun(
    val app: AppController,
    val unit: LessonUnit,
    val chunk: Chunk,
    val cards: List<Card>,
    val extraReviewIds: List<String>,  // review picks + this unit's popup card, for PLAY
) {
    var step by mutableStateOf(Step.MEET)
    var index by mutableIntStateOf(0)        // position in MEET/SAY
    var hear by mutableStateOf<QuizRunner?>(null); private set
    var play by mutableStateOf<QuizRunner?>(null); private set

    // accumulated signal across the sub-quizzes, for finishSession
    private var correct = 0
    private var practiced = 0
    private var stars = 0

    /** Overall chunk progress 0..1 across the five steps. */
    val fraction: Float get() {
        // Assumes Step.entries runs MEET, HEAR, SAY, PLAY, USE, each worth one fifth; e.g. HEAR
        // half done gives 1/5 + 0.5/5 = 0.3.
        val stepBase = Step.entries.indexOf(step) / 5f
        val inner = when (step) {
            Step.MEET, Step.SAY -> index.toFloat() / cards.size
            Step.HEAR -> hear?.fraction ?: 0f
            Step.PLAY -> play?.fraction ?: 0f
            // USE has no sub-items, so it shows as halfway through its fifth.
            Step.USE -> 0.5f
        }
        return stepBase + inner / 5f
    }

    /** The lines spoken when a card is first met. */
    fun meetLine(c: Card): Array<Say> = arrayOf(
        en("This word is Kreyòl. Say it with me:"),
        kr(c.kreyol), en("It means ${c.english}."), kr(c.kreyol),
    )

    /** Advance MEET or SAY through their cards, moving on to HEAR or PLAY after the last one; USE finishes. */
    fun next() {
        when (step) {
            // HEAR and PLAY advance through their QuizRunner's onFinished, so next() ignores them.
            Step.MEET -> if (index < cards.lastIndex) index += 1 else start(Step.HEAR)
            Step.SAY -> { app.saidIt(); if (index < cards.lastIndex) index += 1 else start(Step.PLAY) }
            Step.USE -> finish()
            else -> {}
        }
    }

    /** Enter step s; quiz steps (HEAR, PLAY) get a fresh QuizRunner. */
    fun start(s: Step) {
        // Resetting index makes SAY start again from the first card after MEET used it.
        step = s; index = 0
        when (s) {
            Step.MEET -> {}
            // Reads cards[0], so cards must be non-empty here.
            Step.SAY -> app.voice.say(en("Your turn! Listen, then say it out loud."), kr(cards[0].kreyol))
            Step.HEAR -> {
                val r = app.newRunner(cards.map { it.id }, setOf(Rung.RECOGNIZE, Rung.LISTEN), false)
                // Collect before moving on, so HEAR's totals are counted before SAY begins.
                r.onFinished = { collect(r); start(Step.SAY) }
                hear = r
            }
            Step.PLAY -> {
                val r = app.newRunner(interleave(), null)  // no rung restriction
                r.onFinished = { collect(r); start(Step.USE) }
                play = r
            }
            Step.USE -> app.voice.say(en("Let's use our Kreyòl words!"))
        }
    }

    /** Due review first, then this chunk's words, with the unit's own popup word last. */
    private fun interleave(): List<String> {
        // With extras [a, p, b], popup p and cards [c1, c2], the result is [a, b, c1, c2, p].
        val popup = extraReviewIds.filter { it == unit.popupCardId }
        val review = extraReviewIds.filter { it !in popup }
        return review + cards.map { it.id } + popup
    }

    private fun collect(r: QuizRunner) {
        // Sums across both HEAR and PLAY for finishSession.
        correct += r.session.correctCount
        practiced += r.session.answered
        stars += r.session.newlyMastered.size
    }

    fun finish() {
        app.finishSession(
            title = "${unit.title}: ${World.chunkTitle(app.content, unit, chunk)}",
            correct = correct, practiced = practiced,
            newStars = stars, mission = app.missionFor(cards), chunkId = chunk.id,
        )
    }
}
