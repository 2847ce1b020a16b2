/*
 * Draws the profile picker and the new-profile form, both driven by the AppController. Each
 * profile card selects that profile when tapped and has its own delete button. The form gathers a
 * name and a buddy index and passes them to createProfile. The form's state is held locally in
 * remember: name, buddy and full. The full flag is set only when createProfile returns false, and
 * it is cleared by a successful create or by any delete; it alone decides whether the "spots are
 * full" warning is shown.
 */
package com.valvito.sonaktimo.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valvito.sonaktimo.AppController
import com.valvito.sonaktimo.state.MAX_PROFILES
import com.valvito.sonaktimo.ui.components.GoButton
import com.valvito.sonaktimo.ui.components.RoundIconButton
import com.valvito.sonaktimo.ui.components.Zan
import com.valvito.sonaktimo.ui.components.ZanColor
import com.valvito.sonaktimo.ui.components.ZanMood
import com.valvito.sonaktimo.ui.theme.Pal
import com.valvito.sonaktimo.ui.theme.baloo

/** A profile's buddy index as Zan's colour; an unknown index is green. */
internal fun buddyColor(buddy: Int): ZanColor = ZanColor.entries.getOrElse(buddy) { ZanColor.VET }

/** Who's playing: pick a profile, delete one, or make a new one with a name and a buddy. */
@Composable
fun ProfilesScreen(app: AppController, animate: Boolean = true) {
    // Bound to the text field and cleared only after a successful create, so a refused name stays
    // typed and can be submitted again once a slot is freed.
    var name by remember { mutableStateOf("") }
    // An ordinal into ZanColor.entries, the same index that buddyColor reads, so 0 means the first
    // entry; it is passed to createProfile unchanged.
    var buddy by remember { mutableIntStateOf(0) }
    // True only right after createProfile refused, which makes the warning below the button
    // appear.
    var full by remember { mutableStateOf(false) }
    // One shape is shared by shadow and clip so the shadow follows the clipped outline of each
    // card.
    val card = RoundedCornerShape(22.dp)

    // Padding comes after verticalScroll, so it is part of the scrolled content and not a fixed
    // frame around it.
    Column(
        Modifier.fillMaxSize().background(Pal.cream).statusBarsPadding()
            .verticalScroll(rememberScrollState()).padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The large header Zan is recoloured live from the buddy chip currently chosen, previewing
        // the new profile's look.
        Zan(size = 110.dp, mood = ZanMood.WAVE, animate = animate, color = buddyColor(buddy))
        Text("Ki moun k ap jwe?", color = Pal.navy, fontSize = 30.sp, fontWeight = FontWeight.ExtraBold, fontFamily = baloo)
        Text("Who's playing?", color = Pal.soft, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(12.dp))
        // One card per profile, in the order app.profiles gives; shadow goes before clip so it is
        // not cut off, and clickable goes before padding so the whole card is the tap target.
        app.profiles.forEach { p ->
            Row(
                Modifier.fillMaxWidth().padding(vertical = 6.dp).shadow(4.dp, card).clip(card)
                    .background(Color.White).clickable { app.selectProfile(p.id) }.padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // List avatars are static no matter what animate says; only the header Zan can
                // move.
                Zan(size = 48.dp, animate = false, color = buddyColor(p.buddy))
                Text(p.name, Modifier.padding(start = 12.dp).weight(1f), color = Pal.navy, fontSize = 24.sp,
                    fontWeight = FontWeight.ExtraBold, fontFamily = baloo)
                // The delete button handles its own click, so tapping it deletes without also
                // selecting the card it sits in.
                RoundIconButton("🗑️", background = Pal.cream, size = 44.dp, contentDescription = "Delete ${p.name}") {
                    // A delete frees a slot, so a pending "full" warning is hidden along with it.
                    app.deleteProfile(p.id); full = false
                }
            }
        }
        Spacer(Modifier.height(16.dp))
        Column(
            Modifier.fillMaxWidth().shadow(4.dp, card).clip(card).background(Color.White).padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("New explorer", color = Pal.flagBlue, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, fontFamily = baloo)
            OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), singleLine = true, label = { Text("Your name") })
            Text("Pick your buddy", color = Pal.soft, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 10.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                // One chip per ZanColor entry; a chip is selected when its ordinal equals buddy,
                // which keeps the choice in step with buddyColor.
                ZanColor.entries.forEach { c ->
                    val on = c.ordinal == buddy
                    Column(
                        Modifier.clip(RoundedCornerShape(16.dp))
                            .border(if (on) 3.dp else 0.dp, if (on) Pal.sun else Color.Transparent, RoundedCornerShape(16.dp))
                            .clickable { buddy = c.ordinal }.padding(6.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Zan(size = 52.dp, animate = false, color = c)
                        Text(c.kreyol, color = Pal.navy, fontWeight = FontWeight.ExtraBold)
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
            GoButton("Let's go!", Modifier.fillMaxWidth()) {
                // createProfile refuses a fourth profile; a blank name becomes "Explorer N".
                full = !app.createProfile(name, buddy)
                // Only the name is reset after success; the buddy choice carries over to the next
                // profile.
                if (!full) name = ""
            }
            // The count comes from MAX_PROFILES, so this text follows the limit the state layer
            // enforces.
            if (full) Text("All $MAX_PROFILES spots are full! Delete one to add a new explorer.", color = Pal.flagRed,
                fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, modifier = Modifier.padding(top = 10.dp))
        }
    }
}
