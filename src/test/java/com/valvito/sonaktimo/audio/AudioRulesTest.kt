/*
 * Pins the pure rules of the audio layer: how a Kreyòl phrase becomes a lookup key, how the Kreyòl
 * and English clip indexes are parsed and resolved to asset paths, how a clip's playback speed is
 * scaled, and which English echoes are dropped from a spoken sequence.
 */
package com.valvito.sonaktimo.audio

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class AudioRulesTest {
    @Test fun keys() {
        // Case, commas, the exclamation mark and leading, trailing or doubled spaces all vanish
        // from the key.
        assertEquals("bonjou zanmi", KreyolKey.of("  Bonjou,  zanmi! "))
        assertEquals("m'ap manje", KreyolKey.of("M'ap… (manje)"))
        // A "___" blank is removed and the spaces around it collapse to one.
        assertEquals("je manje", KreyolKey.of("je ___ manje"))
        assertEquals("fèy", KreyolKey.of("Fe\u0300y")) // NFC
    }

    @Test fun clipIndexes() {
        val kr = KreyolClips.parse("""{"voice":"V","clips":{"bonjou":"b.mp3"},"durations":{"bonjou":1.5}}""")
        // Asset paths get the "audio/kr/" prefix, and lookups go through the key, so "Bonjou!"
        // finds the "bonjou" entry.
        assertEquals("audio/kr/b.mp3", kr.assetFor("Bonjou!"))
        assertEquals(1.5, kr.secondsFor("bonjou")!!, 0.0)
        assertEquals("V", kr.voiceName)
        assertFalse(kr.has("mèsi"))

        // An English entry may be one file or a list played in order; with no durations or voice
        // field, seconds are null and the voice name is empty.
        val en = EnglishClips.parse("""{"clips":{"hello":"h.mp3","good morning":["good.mp3","morning.mp3"]}}""")
        assertEquals(listOf("audio/en/h.mp3"), en.assetsFor("Hello!"))
        assertEquals(listOf("audio/en/good.mp3", "audio/en/morning.mp3"), en.assetsFor("Good morning."))
        assertNull(en.secondsFor("hello"))
        assertEquals("", en.voiceName)

        // Both parsers need a "clips" object and throw when it is missing.
        assertThrows(NoSuchElementException::class.java) { KreyolClips.parse("""{"voice":"V"}""") }
        assertThrows(NoSuchElementException::class.java) { EnglishClips.parse("{}") }
    }

    @Test fun clipSpeed() {
        // 1 maps to 1/0.85, yet 0.855 maps to exactly 1 rather than about 1.006; 0.5 and 2 are
        // held at 0.75 and 1.2.
        assertEquals(1f, AndroidVoice.clipSpeed(0.855f), 0f)
        assertEquals(1f / 0.85f, AndroidVoice.clipSpeed(1f), 1e-4f)
        assertEquals(0.75f, AndroidVoice.clipSpeed(0.5f), 0f)
        assertEquals(1.2f, AndroidVoice.clipSpeed(2f), 0f)
    }

    @Test fun dropEnglishEchoes() {
        val drop = AndroidVoice::dropEnglishEchoes
        assertEquals(listOf(kr("bonjou"), en("hello")), drop(listOf(kr("bonjou"), en("Bonjou!"), en("hello"))))
        // Only an English part right after the same Kreyòl is dropped.
        val kept = listOf(en("bonjou"), kr("bonjou"), en("hello"), en("bonjou"), kr("mèsi"), kr("mèsi"))
        assertEquals(kept, drop(kept))
    }
}
