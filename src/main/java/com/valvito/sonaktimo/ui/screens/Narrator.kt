package com.valvito.sonaktimo.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.valvito.sonaktimo.audio.Voice
import com.valvito.sonaktimo.audio.kr
import com.valvito.sonaktimo.engine.StoryVocab
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

class Narrator(private val voice: Voice) {
    /** Index of the word being spoken now, or -1 while silent / before speech. */
    var wordIndex by mutableIntStateOf(-1)
        private set

    /** True for the whole playback, even before the first word starts sounding. */
    var playing by mutableStateOf(false)
        private set

    /**
     * Speak [text] and walk [words] as it plays. Suspends until speech ends
     * (or a short grace elapses if the engine never starts).
     */
    suspend fun play(text: String, words: List<String> = text.split(" ").filter { it.isNotBlank() }) {
        try {
            playing = true
            wordIndex = -1
            voice.say(kr(text))
            // Wait briefly for the engine to actually start before the clock runs.
            val started = withTimeoutOrNull(1500L) { awaitSpeaking(voice) } != null
            if (started) {
                // Pace by the clip's duration when known, else estimate it from the text.
                val dur = voice.clipSeconds(text) ?: StoryVocab.estimateSeconds(text)
                val t0 = System.nanoTime()
                // Stops as soon as speech ends; the index is recomputed every 60 ms from elapsed
                // time.
                while (voice.speaking.value) {
                    val elapsed = (System.nanoTime() - t0) / 1_000_000_000.0
                    wordIndex = StoryVocab.wordAt(words, elapsed, dur)
                    delay(60)
                }
            }
        } finally {
            // Runs on cancellation too, so no word stays lit after the screen leaves.
            playing = false
            wordIndex = -1
        }
    }

    private suspend fun awaitSpeaking(voice: Voice): Boolean =
        voice.speaking.first { it }
}
