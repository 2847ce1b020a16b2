package com.valvito.sonaktimo.audio

import kotlinx.coroutines.flow.StateFlow

/** The app's voice: words are spoken through [say], each from the clip bank its [Lang] names. */
interface Voice {
    val status: StateFlow<VoiceStatus>

    /** Number of Kreyòl clips banked. */
    val kreyolClipCount: Int

    /** Number of English clips banked. */
    val englishClipCount: Int get() = 0

    /** Whether a clip is banked for [text]. */
    fun hasKreyol(text: String): Boolean = false
    /**
     * Both defaults report nothing banked, so a voice without a bank answers false.
     */
    fun hasEnglish(text: String): Boolean = false

    val speaking: StateFlow<Boolean>

    /** Speak a sequence of words, Kreyòl and English mixed as the parts say. */
    fun say(vararg parts: Say)

    /**
     * PreviewVoice implements this as a no-op.
     */
    fun stop()

    /** How many seconds [text]'s clip takes to say, or null when unknown. */
    fun clipSeconds(text: String): Double? = null

    /** Playback speed multiplier for Kreyòl clips. */
    var kreyolRate: Float
}

/** Kreyòl word. */
fun kr(t: String) = Say(t, Lang.KREYOL)

/** English word. */
fun en(t: String) = Say(t, Lang.ENGLISH)
