package com.valvito.sonaktimo.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valvito.sonaktimo.AppController
import com.valvito.sonaktimo.data.Story
import com.valvito.sonaktimo.ui.theme.Pal
import com.valvito.sonaktimo.ui.theme.baloo

// Culture panel of the story screen: background notes and a discussion prompt
// for grown-ups reading along.
@Composable
private fun ColumnScope.StoryCulture(app: AppController, story: Story) {
    // weight(1f) needs the ColumnScope receiver and gives this panel the parent's leftover height;
    // verticalScroll then scrolls long notes inside that share.
    Column(Modifier.fillMaxWidth().weight(1f).padding(horizontal = 16.dp).verticalScroll(rememberScrollState())) {
        Text("🌍 For grown-ups & curious learners", color = Pal.navy, fontFamily = baloo, fontWeight = FontWeight.ExtraBold, fontSize = 26.sp)
        // Modifier order matters: shadow comes before clip so the shadow isn't clipped away, and
        // the inner padding comes after background so the white fill covers it.
        Column(Modifier.fillMaxWidth().padding(vertical = 10.dp).shadow(4.dp, RoundedCornerShape(24.dp)).clip(RoundedCornerShape(24.dp)).background(Color.White).padding(18.dp)) {
            // Falls back to the original title when no English title is set.
            Text(story.titleEnglish ?: story.title, fontWeight = FontWeight.ExtraBold, color = Pal.flagBlue)
            Spacer(Modifier.height(6.dp))
            Text(story.cultureNote, color = Pal.navy, fontWeight = FontWeight.SemiBold, fontSize = 18.sp, lineHeight = 26.sp)
            Spacer(Modifier.height(10.dp))
            Text("Talk about it together: What did you notice? Where have you seen something like this?",
                color = Pal.goDeep, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(10.dp))
    }
}

// Indices of the story questions whose answers have been revealed.
private fun revealedIds(revealed: MutableState<Set<Int>>): Set<Int> = revealed.value

private fun setRevealedIds(revealed: MutableState<Set<Int>>, ids: Set<Int>) {
    revealed.value = ids
}

private fun revealId(id: Int, revealed: MutableState<Set<Int>>) {
    // Builds a new set instead of mutating the current one, so assigning it changes the state's
    // value; adding an index that is already revealed leaves the contents unchanged.
    setRevealedIds(revealed, revealedIds(revealed) + id)
}
