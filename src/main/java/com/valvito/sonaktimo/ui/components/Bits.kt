package com.valvito.sonaktimo.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valvito.sonaktimo.ui.theme.Pal
import com.valvito.sonaktimo.ui.theme.baloo

/** A small rounded label in [tint] on a pale wash of the same colour. */
@Composable
fun Pill(text: String, tint: Color) {
    Text(
        text, color = tint, fontWeight = FontWeight.ExtraBold, fontSize = 14.sp,
        modifier = Modifier.clip(RoundedCornerShape(50)).background(tint.copy(alpha = 0.14f))
            .padding(horizontal = 12.dp, vertical = 4.dp),
    )
}

/** What Zan says: a white bubble whose sharp top-start corner points back at Zan. */
@Composable
fun SpeechBubble(text: String, modifier: Modifier = Modifier) {
    val shape = RoundedCornerShape(4.dp, 22.dp, 22.dp, 22.dp)
    Text(
        text, color = Pal.navy, fontSize = 18.sp, fontWeight = FontWeight.Bold,
        modifier = modifier.shadow(4.dp, shape).clip(shape).background(Color.White)
            .padding(horizontal = 16.dp, vertical = 12.dp),
    )
}

/** The lesson's progress bar, [fraction] 0..1 filled in green. */
@Composable
fun XpBar(fraction: Float, modifier: Modifier = Modifier) {
    Box(modifier.height(18.dp).clip(RoundedCornerShape(50)).background(Pal.line)) {
        Box(Modifier.fillMaxHeight().fillMaxWidth(fraction).clip(RoundedCornerShape(50)).background(Pal.go))
    }
}

/** A card's art, or its emoji when it has none, on a rounded tile of the card's colour. */
@Composable
fun PictureTile(emoji: String, colorHex: Color, size: Dp, art: String?) =
    ArtEmoji(key = art, emoji = emoji, size = size, modifier = Modifier.clip(RoundedCornerShape(size / 5)).background(colorHex))

/** [word] in big letters, with the first match of [highlight] (any case) in red. */
@Composable
fun HighlightedWord(word: String, highlight: String, fontSize: TextUnit, textAlign: TextAlign = TextAlign.Center) {
    val i = word.indexOf(highlight, ignoreCase = true)
    Text(
        buildAnnotatedString {
            append(word)
            if (i >= 0) addStyle(SpanStyle(color = Pal.flagRed), i, i + highlight.length)
        },
        color = Pal.navy, fontFamily = baloo, fontWeight = FontWeight.ExtraBold,
        fontSize = fontSize, lineHeight = fontSize * 1.15f, textAlign = textAlign,
    )
}
