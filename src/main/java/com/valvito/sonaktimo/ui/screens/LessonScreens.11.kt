package com.valvito.sonaktimo.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valvito.sonaktimo.ui.theme.Pal
import com.valvito.sonaktimo.ui.theme.baloo

// A rounded, shadowed tile holding an icon, a large value and a small label.
@Composable
fun StatTile(icon: String, value: String, label: String, c: Color, modifier: Modifier) {
  // Order matters: shadow precedes clip so the shadow isn't clipped away, clip precedes background
  // so the white fill follows the 22dp corners, and padding comes last so content sits inside the
  // 3dp border.
  Column(
    modifier = modifier
      .shadow(6.dp, RoundedCornerShape(22.dp))
      .clip(RoundedCornerShape(22.dp))
      .background(Color.White)
      .border(3.dp, c, RoundedCornerShape(22.dp))
      .padding(12.dp),
    horizontalAlignment = Alignment.CenterHorizontally,
    verticalArrangement = Arrangement.Top,
  ) {
    // Icon and value take the accent colour c, while the label below uses Pal.soft.
    Text(icon, fontSize = 26.sp, color = c); Text(value, fontFamily = baloo, fontSize = 34.sp, fontWeight = FontWeight.ExtraBold, color = c)
    Text(label, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold, color = Pal.soft)
  }
}
