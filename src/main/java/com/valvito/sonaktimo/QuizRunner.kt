package com.valvito.sonaktimo

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.valvito.sonaktimo.audio.Voice
import com.valvito.sonaktimo.engine.AnswerRecord
import com.valvito.sonaktimo.engine.Feedback
import com.valvito.sonaktimo.engine.QuizSession

/** Drives one sub-quiz: a shell around QuizSession that holds the current question
 *  and its feedback, and reports each answer through sync. */
class QuizRunner(
    val session: QuizSession,
    private val voice: Voice,
    private val sync: (QuizSession, AnswerRecord) -> Unit,
) {
    var question by mutableStateOf(session.next()); private set
    var feedback by mutableStateOf<Feedback?>(null); private set
    var hinted by mutableStateOf(false)  // whether a hint was used on the current question
    var onFinished: (() -> Unit)? = null

    /**
     * maxOf keeps a zero plannedTotal from dividing by zero.
     */
    val fraction: Float get() = session.answered.toFloat() / maxOf(1, session.plannedTotal)

    fun choose(answer: String, hintedOverride: Boolean? = null) {
        val q = question ?: return  // the session is already done, nothing left to ask
        // feedback stays set until proceed(), so only the first answer per question counts.
        if (feedback != null) return  // already answered this prompt, ignore the repeat
        feedback = session.answer(q, answer, hintedOverride ?: hinted)
        // Reports the record for this answer to sync.
        sync(session, session.records.last())
    }

    fun proceed() {
        // Clearing feedback reopens choose() for the next question.
        feedback = null
        hinted = false
        question = session.next()
        // onFinished fires only when the session has no question left.
        if (question == null) onFinished?.invoke()
    }
}
