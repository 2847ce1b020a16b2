package com.valvito.sonaktimo.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valvito.sonaktimo.AppController
import com.valvito.sonaktimo.audio.en
import com.valvito.sonaktimo.data.Story
import com.valvito.sonaktimo.ui.components.ChunkyButton
import com.valvito.sonaktimo.ui.components.Zan
import com.valvito.sonaktimo.ui.components.ZanMood
import com.valvito.sonaktimo.ui.theme.Pal
import com.valvito.sonaktimo.ui.theme.baloo

// ---------- Story Questions ----------
@Composable
private fun ColumnScope.StoryQuestions(app: AppController, story: Story) {
    // Indices of questions whose answers are shown; reset when the story changes.
    var revealed by remember(story.id) { mutableStateOf(setOf<Int>()) }
    // weight(1f) needs the ColumnScope receiver. The column takes the height left in the parent
    // and scrolls its own content, so a long question list never pushes sibling content off
    // screen.
    Column(
        Modifier.fillMaxWidth().weight(1f).padding(horizontal = 16.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Zan(size = 64.dp, mood = ZanMood.WAVE, animated = false)
            Column(Modifier.padding(start = 8.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text("What do you remember?", fontFamily = baloo, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold, color = Pal.navy)
                Text("There are no wrong answers. Think first, then peek!", color = Pal.soft, fontWeight = FontWeight.SemiBold)
            }
        }
        // With no questions, only the header and the bottom spacer are drawn.
        story.questions.forEachIndexed { i, q ->
            Column(
                Modifier.fillMaxWidth().padding(vertical = 8.dp).shadow(4.dp, RoundedCornerShape(24.dp))
                    .clip(RoundedCornerShape(24.dp)).background(Color.White).padding(16.dp),
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
            ) {
                // i is zero-based, so the first question (index 0) is labelled "Question 1".
                Text("Question ${i + 1}", color = Pal.flagBlue, fontWeight = FontWeight.ExtraBold)
                Text(
                    q.question,
                    fontFamily = baloo, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, color = Pal.navy,
                    modifier = Modifier.clickable { app.voice.say(q.question.en()) }
                )
                Spacer(Modifier.height(8.dp))
                // Once revealed, an answer stays shown; nothing removes an index until the story
                // id changes.
                if (i in revealed) {
                    Text(q.answer, fontSize = 18.sp, fontWeight = FontWeight.Bold, color = Pal.goDeep)
                    Text("Nice thinking! ⭐", color = Pal.soft, fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
                } else {
                    // A new set is assigned rather than mutated, because the state only notices a
                    // changed value. Tapping an index already in the set gives an equal set, so
                    // nothing changes.
                    ChunkyButton(
                        "Show me", modifier = Modifier.fillMaxWidth(), color = Pal.sea, shadowColor = Pal.seaDeep,
                        textColor = Pal.navy, height = 52.dp, fontSize = 20.sp, onClick = { revealed = revealed + i }
                    )
                }
            }
        }
        Spacer(Modifier.height(10.dp))
    }
}
