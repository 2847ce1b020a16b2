/*
 * Checks that Codec's decoders turn blank or truncated text into default values instead of
 * failing, fill missing fields with defaults, skip unknown keys, and bring profiles back unchanged
 * through an encode and decode.
 */
package com.valvito.sonaktimo.state

import org.junit.Assert.assertEquals
import org.junit.Test

class CodecTest {
    @Test fun brokenOrBlankInputFallsBackToDefaults() {
        for (s in listOf("  ", "{")) {
            assertEquals(emptyList<Profile>(), Codec.decodeProfiles(s))
            assertEquals(ProfileProgress(), Codec.decodeProgress(s))
            assertEquals(AppSettings(), Codec.decodeSettings(s))
        }
        // Missing fields take defaults; unknown keys are ignored.
        assertEquals(ProfileProgress(sessions = 3), Codec.decodeProgress("""{"sessions":3,"extra":1}"""))
        val ana = Profile("a", "Ana", 1, 5)
        assertEquals(listOf(ana), Codec.decodeProfiles(Codec.encodeProfiles(listOf(ana))))
    }
}
