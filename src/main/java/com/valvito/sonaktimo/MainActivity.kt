/*
 * Starts the app's Compose UI. The one content block shows SonApp driven by the view model's
 * controller once that controller is not null, and a cream loading screen before then. The check
 * runs again each time the content recomposes.
 */
package com.valvito.sonaktimo

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.valvito.sonaktimo.ui.SonApp
import com.valvito.sonaktimo.ui.theme.Pal

/**
 * The activity Android starts. The view model loads content and saved state; until its controller
 * exists a plain loading view shows.
 */
class MainActivity : ComponentActivity() {

    /**
     * This is obtained through viewModels(), so the same view model outlives activity recreation
     * such as rotation, and its loaded controller is not built again.
     */
    private val model: AppViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val controller = model.controller
            if (controller != null) {
                SonApp(controller)
            } else {
                Box(Modifier.fillMaxSize().background(Pal.cream), contentAlignment = Alignment.Center) {
                    Text("Loading…", color = Pal.ink)
                }
            }
        }
    }
}
