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

// Top bar of a session: a close button next to the progress bar, an extra slot below,
// and a confirmation dialog before the session is left.
@Composable
fun SessionTopBar(
    fraction: Float,
    onClose: () -> Unit,
    extra: @Composable () -> Unit = {},
) {
    // Held with remember, not rememberSaveable, so an open dialog is dropped when the activity is
    // recreated.
    var ask by remember { mutableStateOf(false) }
    Column(
        Modifier.fillMaxWidth().background(Color.White).statusBarsPadding()
            .padding(horizontal = 14.dp, vertical = 10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The close button never leaves directly. It only raises the confirmation dialog, so
            // onClose runs only after "Yes, pause".
            RoundIconButton("✖️", Modifier, Color(0xFFF1F5F9), 48.dp, "Take a break") { ask = true }
            Spacer(Modifier.width(12.dp))
            // weight(1f) lets the bar take whatever width remains after the 48dp button and the
            // 12dp spacer.
            XpBar(fraction, Modifier.weight(1f))
        }
        extra()
    }
    if (ask) {
        // Back or an outside tap dismisses without calling onClose. Confirm clears ask before
        // onClose, so the dialog does not stay up if this bar remains shown.
        AlertDialog(
            onDismissRequest = { ask = false },
            title = { Text("Take a break? 💤", fontWeight = FontWeight.ExtraBold, color = PanthInk) },
            text = {
                Text("Your progress in this round won't be saved. You can always pick up where you were later.")
            },
            confirmButton = { TextButton(onClick = { ask = false; onClose() }) { Text("Yes, pause", color = PanthRed) } },
            dismissButton = { TextButton(onClick = { ask = false }) { Text("Keep going", color = PanthBlue) } },
        )
    }
}

private val Woodland = listOf(PanthGreen, PanthGold, PanthBlue, PanthIndigo)

/**
 * The defaults describe a fresh answer: no recording, empty texts, Orange, and no check or hint in
 * flight.
 */
data class AntwortergebnisCore(
    val frage: String,
    val ergebnisgewaehlt: SessionChoice,
    val recording: AudioClip? = null,
    val verstanden: String = "",
    val passt: String = "",
    val ampel: Ampel = Ampel.Orange,
    val heard: String? = null,
    val speechError: String? = null,
    val checking: Boolean = false,
    val hint: String? = null,
    val hintLoading: Boolean = false,
)
