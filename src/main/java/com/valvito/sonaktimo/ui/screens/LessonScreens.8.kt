package com.valvito.sonaktimo.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valvito.sonaktimo.ui.theme.Pal
import com.valvito.sonaktimo.ui.theme.baloo

// The MissionCard composable draws a gold-bordered card with a title and two lines of text.
@Composable fun MissionCard(kr: String, en: String) {
  // Modifier order matters: shadow precedes clip so it isn't clipped away, clip precedes
  // background so the gradient takes the 28dp corners, and padding comes last so the 18dp inset
  // counts from the outer edge, covering the 4dp border.
  Column(Modifier.fillMaxWidth().shadow(8.dp, RoundedCornerShape(28.dp)).clip(RoundedCornerShape(28.dp)).background(Brush.verticalGradient(listOf(Color(0xFFFFF3C4), Color(0xFFFFE08A)))).border(4.dp, Pal.gold, RoundedCornerShape(28.dp)).padding(18.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
    Text("🏠 Today's Mission", color = Pal.navy, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, fontFamily = baloo)
    // kr is the card's largest text: 30sp against 22sp and 17sp.
    Text(kr, color = Pal.flagBlue, fontSize = 30.sp, fontWeight = FontWeight.ExtraBold, fontFamily = baloo)
    Text(en, color = Pal.navy, fontSize = 17.sp, fontWeight = FontWeight.Bold)
  }
}
