package com.valvito.sonaktimo.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valvito.sonaktimo.AppController
import com.valvito.sonaktimo.audio.en
import com.valvito.sonaktimo.audio.kr
import com.valvito.sonaktimo.data.Card
import com.valvito.sonaktimo.ui.components.Art
import com.valvito.sonaktimo.ui.components.GoButton
import com.valvito.sonaktimo.ui.components.HearButton
import com.valvito.sonaktimo.ui.components.PictureTile
import com.valvito.sonaktimo.ui.components.RoundIconButton
import com.valvito.sonaktimo.ui.theme.Pal
import com.valvito.sonaktimo.ui.theme.baloo

// The unit's intro card over a dimmed backdrop: spoken when it opens and on the hear button;
// "I said it!" or the close button dismisses it and runs the app's continuation.
@Composable
fun CategoryPopup(card: Card, app: AppController, animate: Boolean = true) {
    // One queue is built per call. First comes the Kreyòl word wrapped by kr, then the English
    // wrapped by en, then popupLine as English. When popupLine is null, listOfNotNull drops it, so
    // a card without one speaks two items.
    val say = { app.voice.say(*listOfNotNull(kr(card.kreyol), en(card.english), card.popupLine?.let { en(it) }).toTypedArray()) }
    // With animate off it stays silent until the hear button is tapped.
    LaunchedEffect(card.id) { if (animate) say() }
    // The backdrop swallows taps so the screen beneath cannot be used while the card is up.
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f))
        .pointerInput(Unit) { detectTapGestures {} }, contentAlignment = Alignment.Center) {
        // A 24dp margin keeps the card off the screen edges, and widthIn caps it at 420dp on wide
        // screens. The shadow comes before the clip so it draws outside the rounded corners.
        Box(Modifier.padding(24.dp).widthIn(max = 420.dp).shadow(12.dp, RoundedCornerShape(36.dp))
            .clip(RoundedCornerShape(36.dp)).background(Pal.white).padding(22.dp)) {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                // Art.card supplies the art key for the 170dp tile. PictureTile shows the card's
                // emoji instead when that key is null.
                PictureTile(card.emoji, Pal.hex(card.color), 170.dp, Art.card(card))
                Spacer(Modifier.height(10.dp))
                Text(card.kreyol, fontFamily = baloo, fontWeight = FontWeight.ExtraBold, fontSize = 44.sp,
                    color = Pal.flagBlue, textAlign = TextAlign.Center)
                Text(card.english, fontWeight = FontWeight.Bold, fontSize = 22.sp, color = Pal.navy, textAlign = TextAlign.Center)
                card.popupLine?.let {
                    Text(it, fontWeight = FontWeight.SemiBold, color = Pal.soft, textAlign = TextAlign.Center,
                        modifier = Modifier.padding(top = 8.dp))
                }
                Spacer(Modifier.height(16.dp))
                HearButton(Modifier.fillMaxWidth(), onClick = say)
                Spacer(Modifier.height(10.dp))
                // This passes true to closePopup, marking that the child said the word.
                GoButton("I said it!", Modifier.fillMaxWidth(), emoji = "🗣️") { app.closePopup(true) }
            }
            // This is the Box's second child, so it draws above the Column in the top-end corner,
            // inside the 22dp padding. It passes false to closePopup.
            RoundIconButton("✖️", Modifier.align(Alignment.TopEnd), size = 40.dp, contentDescription = "Close") { app.closePopup(false) }
        }
    }
}
