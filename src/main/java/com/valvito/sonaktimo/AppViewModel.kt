/*
 * Loads the bundled content JSON and the stored snapshot together on the IO dispatcher, then
 * applies the saved speech rate. After that it publishes an AppController whose persistence
 * callbacks queue writes back to the store. The controller stays null until this loading finishes,
 * and the voice is shut down when the view model is cleared.
 */
package com.valvito.sonaktimo

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.valvito.sonaktimo.audio.AndroidVoice
import com.valvito.sonaktimo.data.Content
import com.valvito.sonaktimo.state.AppSettings
import com.valvito.sonaktimo.state.Profile
import com.valvito.sonaktimo.state.ProfileProgress
import com.valvito.sonaktimo.state.Store
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppViewModel(app: Application) : AndroidViewModel(app) {

    val voice = AndroidVoice(app)
    private val store = Store(app)

    /**
     * Compose state, so any composable reading it recomposes once init assigns it. It is settable
     * only from inside this class.
     */
    var controller by mutableStateOf<AppController?>(null)
        private set

    init {
        viewModelScope.launch {
            val (content, snap) = withContext(Dispatchers.IO) {
                // use closes the reader even when reading throws; a missing asset or parse failure
                // propagates out of the launched coroutine.
                val json = app.assets.open("content.json").bufferedReader(Charsets.UTF_8).use { it.readText() }
                Content.parse(json) to store.load()
            }
            // Set before the controller is built, so the controller receives a voice already
            // speaking at the saved rate.
            voice.kreyolRate = snap.settings.kreyolRate
            // Each write goes to the store on the IO dispatcher without blocking the caller, one at a
            // time and in the order asked, so an older snapshot never lands after a newer one.
            val io = Dispatchers.IO.limitedParallelism(1)
            val persist = object : AppController.Persist {
                override fun profiles(p: List<Profile>) {
                    viewModelScope.launch(io) { store.saveProfiles(p) }
                }
                override fun progress(id: String, p: ProfileProgress) {
                    viewModelScope.launch(io) { store.saveProgress(id, p) }
                }
                override fun settings(s: AppSettings) {
                    viewModelScope.launch(io) { store.saveSettings(s) }
                }
                override fun delete(id: String, remaining: List<Profile>) {
                    viewModelScope.launch(io) { store.deleteProfile(id, remaining) }
                }
            }
            controller = AppController(content, voice, persist, snap)
        }
    }

    override fun onCleared() {
        voice.shutdown()
    }
}
