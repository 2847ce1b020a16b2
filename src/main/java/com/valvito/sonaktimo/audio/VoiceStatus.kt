package com.valvito.sonaktimo.audio

/** State of the voice the app needs. */
enum class VoiceStatus {
    STARTING,
    /**
     * PreviewVoice starts in this status unless told otherwise.
     */
    READY,
    /** No French voice installed. */
    NO_FRENCH,
    /** No voice engine on the phone at all. */
    NO_ENGINE
}
