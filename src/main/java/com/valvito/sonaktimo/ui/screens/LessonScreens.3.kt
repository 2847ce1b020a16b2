package com.valvito.sonaktimo.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.valvito.sonaktimo.AppController
import com.valvito.sonaktimo.LessonRun
import com.valvito.sonaktimo.Step
import com.valvito.sonaktimo.ui.theme.Pal

// Lays out the session top bar with the step chips and the animated content
// for the current lesson step.
@Composable
fun LessonScreen(app: AppController, run: LessonRun, animate: Boolean = true) {
    Column(Modifier.fillMaxSize().background(Pal.Cream)) {
        SessionTopBar(run.fraction, onClose = { app.home() }) { StepChips(run.step) }
        // weight(1f) gives this box the height left below the top bar.
        Box(Modifier.weight(1f).widthIn(max = 760.dp).align(Alignment.CenterHorizontally)) {
            // Keying on the step and index pair also animates moving to the next card within one
            // step.
            AnimatedContent(
                targetState = run.step to run.index,
                transitionSpec = { (fadeIn() + scaleIn(initialScale = 0.96f)) togetherWith fadeOut() },
                label = "step",
            ) { (step, idx) ->
                when (step) {
                    // idx comes from the animated state, so the outgoing card keeps its own
                    // content while fading out. cards[idx] throws if idx is out of range.
                    Step.MEET -> MeetStep(app, run, run.cards[idx], animate)
                    // A null hear quiz leaves the box empty.
                    Step.HEAR -> run.hear?.let { QuizPlayer(it, app.content, app.voice, animate = animate) }
                    Step.SAY  -> SayStep(app, run, run.cards[idx], animate)
                    Step.PLAY -> run.play?.let { QuizPlayer(it, app.content, app.voice, animate = animate) }
                    Step.USE  -> UseStep(app, run, animate)
                }
            }
        }
    }
}
