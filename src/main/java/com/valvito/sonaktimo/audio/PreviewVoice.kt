package com.valvito.sonaktimo.audio

import kotlinx.coroutines.flow.MutableStateFlow

/** A voice that plays nothing and only records what it was asked to say. */
class PreviewVoice(
    s: VoiceStatus = VoiceStatus.READY,
    override val kreyolClipCount: Int = 0
) : Voice {
    override val status = MutableStateFlow(s)
    override val speaking = MutableStateFlow(false)
    /**
     * Collects every part in call order. stop never clears it, and speaking stays false.
     */
    val log = mutableListOf<Say>()
    override var kreyolRate: Float = 0.85f
    override fun say(vararg parts: Say) {
        log.addAll(parts)
    }
    override fun stop() {}
}
