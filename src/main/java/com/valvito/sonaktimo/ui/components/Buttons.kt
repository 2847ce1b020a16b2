package com.valvito.sonaktimo.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valvito.sonaktimo.ui.theme.Pal
import com.valvito.sonaktimo.ui.theme.baloo

/** A raised button: the face in [color] sits on a 5dp lower edge in [shadowColor]. */
@Composable
fun ChunkyButton(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Pal.choice,
    shadowColor: Color = Pal.choiceDeep,
    textColor: Color = Color.White,
    emoji: String? = null,
    height: Dp = 56.dp,
    fontSize: TextUnit = 20.sp,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(18.dp)
    // The edge colour fills the whole height; the bottom padding leaves 5dp of it showing under
    // the face. The click sits before both so the whole button is tappable.
    Row(
        modifier.height(height).clip(shape).clickable(onClick = onClick).background(shadowColor)
            .padding(bottom = 5.dp).clip(shape).background(color).padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically,
    ) {
        if (emoji != null) Text(emoji, fontSize = fontSize, modifier = Modifier.padding(end = 8.dp))
        Text(text, color = textColor, fontFamily = baloo, fontWeight = FontWeight.ExtraBold, fontSize = fontSize, maxLines = 1)
    }
}

/** The green "go on" button. */
@Composable
fun GoButton(text: String, modifier: Modifier = Modifier, emoji: String? = null, height: Dp = 60.dp, onClick: () -> Unit) =
    ChunkyButton(text, modifier, Pal.go, Pal.goDeep, emoji = emoji, height = height, fontSize = 22.sp, onClick = onClick)

/** A speaker button that plays something again. */
@Composable
fun HearButton(modifier: Modifier = Modifier, label: String = "Hear it", onClick: () -> Unit) =
    ChunkyButton(label, modifier, Pal.flagBlue, Pal.navy, emoji = "🔊", onClick = onClick)

/** A round emoji button; [contentDescription] names it for screen readers and tests. */
@Composable
fun RoundIconButton(
    emoji: String,
    modifier: Modifier = Modifier,
    background: Color = Pal.white,
    size: Dp = 48.dp,
    contentDescription: String? = null,
    onClick: () -> Unit,
) {
    Box(
        modifier.size(size).shadow(3.dp, CircleShape).clip(CircleShape).background(background)
            .clickable(onClick = onClick).semantics { contentDescription?.let { this.contentDescription = it } },
        contentAlignment = Alignment.Center,
    ) { Text(emoji, fontSize = (size.value * 0.42f).sp) }
}
