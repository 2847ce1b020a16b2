package com.valvito.sonaktimo.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valvito.sonaktimo.ui.theme.Pal
import com.valvito.sonaktimo.ui.theme.baloo

// A small pill toggle for the read-to-me setting.
@Composable
private fun ReadToMeToggle(on: Boolean, set: (Boolean) -> Unit, onDark: Boolean = false) {
    // 50 is a percentage, giving a full pill; "on" colouring takes precedence over onDark.
    Row(Modifier.clip(RoundedCornerShape(50))
        .background(if (on) Pal.go else if (onDark) Color.White.copy(alpha = 0.2f) else Pal.line)
        .clickable { set(!on) }.padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically) {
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
    // Only TextAlign.Center centres each wrapped row; End, Justify and every other value fall back
    // to Start.
    FlowRow(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp, if (align == TextAlign.Center) Alignment.CenterHorizontally else Alignment.Start),
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        // activeWord indexes the filtered list, so doubled spaces don't shift it; -1 or any
        // out-of-range value highlights nothing.
        words.forEachIndexed { i, w ->
            val on = i == activeWord
            // Words are tappable only when a callback exists and hasClip accepts the word, so the
            // !! below never runs on a null onWordTap.
            val tappable = onWordTap != null && hasClip(w)
            // Background and click area are applied before padding, so both cover the padded box.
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
