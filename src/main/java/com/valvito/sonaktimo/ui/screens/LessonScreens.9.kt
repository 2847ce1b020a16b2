package com.valvito.sonaktimo.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valvito.sonaktimo.AppController
import com.valvito.sonaktimo.QuizRunner
import com.valvito.sonaktimo.ui.theme.Pal
import com.valvito.sonaktimo.ui.theme.baloo

@Composable
fun QuizScreen(app: AppController, runner: QuizRunner, title: String,
               animate: Boolean = true) {
    // Finish hook: record the session result. Set once per runner.
    LaunchedEffect(runner) {
        // A hook already installed on this runner is kept, so this screen's default result
        // recording never replaces it.
        if (runner.onFinished == null) {
            // The counts are read from runner.session when the hook runs, not when it is
            // installed, so they reflect the finished session.
            runner.onFinished = {
                app.finishSession(title, runner.session.correctCount,
                    runner.session.answered, runner.session.newlyMastered.size,
                    backTo = app.progress.lastMission, mastery = null)
            }
        }
    }
    Column(Modifier.fillMaxSize().background(Pal.cream)) {
        SessionTopBar(runner.fraction, { app.home() }) {
            Text(title, fontFamily = baloo, fontWeight = FontWeight.ExtraBold, fontSize = 20.sp,
                color = Pal.navy, modifier = Modifier.padding(top = 6.dp))
        }
        // Takes the height left below the top bar and caps width at 760dp, centred, so wide
        // screens keep a readable column.
        Box(Modifier.weight(1f).widthIn(max = 760.dp).align(Alignment.CenterHorizontally)) {
            QuizPlayer(runner, app.content, app.voice, animate = animate)
        }
    }
}
