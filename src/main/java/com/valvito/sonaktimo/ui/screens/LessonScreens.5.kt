package com.valvito.sonaktimo.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valvito.sonaktimo.data.Card
import com.valvito.sonaktimo.ui.components.Art
import com.valvito.sonaktimo.ui.components.HighlightedWord
import com.valvito.sonaktimo.ui.components.PictureTile
import com.valvito.sonaktimo.ui.theme.Pal
import com.valvito.sonaktimo.ui.theme.baloo

// A card with a picture, the Kreyol word, its blend and its English meaning.
@Composable
fun WordCard(c: Card) {
    // Order matters: shadow comes before clip so the shadow is not clipped away, and clip comes
    // before background so the white fill takes the rounded shape. The border reuses the 36dp
    // shape, and padding comes last so the content sits inside the border.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(12.dp, RoundedCornerShape(36.dp))
            .clip(RoundedCornerShape(36.dp))
            .background(Color.White)
            .border(4.dp, Pal.flagBlue.copy(alpha = 0.15f), RoundedCornerShape(36.dp))
            .padding(22.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The Box lets the sound badge sit on top of the picture. The offset moves it 16dp right
        // and 12dp up, past the picture's corner.
        Box {
            PictureTile(c.emoji, Pal.hex(c.color), art = Art.card(c), size = 190.dp)
            // When grapheme is null, the badge shows the title instead.
            if (c.isSound) {
                // the sound being practised, big, at the top end corner of the picture
                Text(
                    c.grapheme ?: c.title, color = Color.White, fontFamily = baloo,
                    fontWeight = FontWeight.ExtraBold, fontSize = 40.sp,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .offset(16.dp, (-12).dp)
                        .shadow(6.dp, CircleShape)
                        .clip(CircleShape)
                        .background(Pal.flagRed)
                        .padding(horizontal = 18.dp, vertical = 2.dp)
                )
            }
        }
        Spacer(Modifier.height(10.dp))
        // colour the sound being practised
        HighlightedWord(c.kreyol, c.highlight, fontSize = 68.sp)
        // the blend, shown only when it is not blank and differs from the word
        if (c.blend.isNotBlank() && c.blend != c.kreyol) {
            Text(
                c.blend, color = Pal.soft, fontFamily = baloo, fontWeight = FontWeight.Bold,
                fontSize = 24.sp, letterSpacing = 2.sp
            )
        }
        Text("means", color = Pal.soft, fontWeight = FontWeight.Bold)
        // Without textAlign, a wrapped meaning would be left-aligned, because the column only
        // centres the Text box.
        Text(
            c.english, color = Pal.navy, fontFamily = baloo, fontWeight = FontWeight.ExtraBold,
            fontSize = 30.sp, textAlign = TextAlign.Center
        )
    }
}
