package com.valvito.sonaktimo.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.valvito.sonaktimo.audio.Voice

/*
 * The narration highlight — word-by-word follow-along for the learner: each word
 * of the sentence lights up as Zan says it, advancing through the words on a
 * reading-pace clock.
 */

/** Remembers a [Narrator] across recompositions for a screen's [Voice]. */
@Composable
fun rememberNarrator(voice: Voice): Narrator = remember(voice) { Narrator(voice) }
