package com.valvito.sonaktimo.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valvito.sonaktimo.Step
import com.valvito.sonaktimo.ui.theme.Pal

// Row of step chips that shows progress through a lesson: finished steps get a check mark,
// the current step is drawn larger and highlighted.
@Composable
fun StepChips(step: Step) {
    Row(
        Modifier.fillMaxWidth().padding(top = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Step.entries.forEach { s ->
            val done = s.ordinal < step.ordinal
            val on = s == step
            // Equal weight gives each step the same width, so chips stay evenly spaced whatever
            // the label length.
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Box(
                    Modifier
                        .size(if (on) 44.dp else 36.dp)
                        .clip(CircleShape)
                        .background(
                            if (done) Pal.Go
                            else if (on) Pal.FlagBlue
                            else Color(0xFFE2E8F0)
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // Finished steps swap their icon for a check mark.
                    Text(
                        if (done) "\u2713" else s.icon,
                        color = Color.White,
                        fontSize = if (on) 22.sp else 17.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
                Text(
                    s.label,
                    color = if (on) Pal.FlagBlue else Pal.Soft,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }
        }
    }
}
