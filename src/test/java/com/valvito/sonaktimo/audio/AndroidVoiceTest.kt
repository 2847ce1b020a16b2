/*
 * Checks that AndroidVoice falls back to the device's text-to-speech engine when its English clip
 * index has an entry for a phrase but that entry lists no clip file.
 */
package com.valvito.sonaktimo.audio

import android.os.Looper.getMainLooper
import androidx.test.core.app.ApplicationProvider
import com.valvito.sonaktimo.startSpeech
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class AndroidVoiceTest {
    @Test fun anEnglishPhraseWhoseIndexEntryListsNoClipGoesToTheDeviceVoice() {
        val voice = AndroidVoice(ApplicationProvider.getApplicationContext())
        // The app ships no English index, so the voice is handed one as if it had read it.
        AndroidVoice::class.java.getDeclaredField("english").apply { isAccessible = true }
            .set(voice, EnglishClips.parse("""{"clips":{"hello":[]}}"""))
        // startSpeech answers the engine's init and adds the French and US voices; idling the main
        // looper after say lets the shadow finish the utterance.
        startSpeech()
        voice.say(en("Hello!"))
        shadowOf(getMainLooper()).idle()
        // The phrase reaches the engine as written, punctuation included, although its index key
        // is "hello".
        assertEquals(listOf("Hello!"), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).spokenTextList)
    }
}
