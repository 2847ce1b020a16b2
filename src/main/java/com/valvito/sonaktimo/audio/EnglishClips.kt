package com.valvito.sonaktimo.audio

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * The English clip bank, keyed by normalized text. One utterance may map to
 * several clip files that are played in sequence.
 */
class EnglishClips(
    private val byKey: Map<String, List<String>>,
    val voiceName: String = "",
    /** Measured durations (seconds) per key, when the index provides them. */
    private val durations: Map<String, Double> = emptyMap()
) {
    /**
     * Counts utterance keys, not clip files; one key may chain several files.
     */
    val size: Int get() = byKey.size

    /** The clip files this bank references — everything to bundle. */
    val files: Set<String> get() = byKey.values.flatten().toSet()

    /** The keys this bank speaks. */
    val keys: Set<String> get() = byKey.keys

    /**
     * Normalizes through KreyolKey, so "Hello!" and "hello" ask for the same key.
     */
    fun has(text: String): Boolean = KreyolKey.of(text) in byKey

    /** The clip chain for [text], each prefixed with [DIR], or null when the bank has none. */
    fun assetsFor(text: String): List<String>? =
        byKey[KreyolKey.of(text)]?.map { "$DIR/$it" }

    /**
     * The total duration in seconds of the clips [assetsFor] returns, or null
     * when no measured total is recorded.
     */
    fun secondsFor(text: String): Double? = durations[KreyolKey.of(text)]

    companion object {
        const val DIR = "audio/en"
        const val INDEX = "audio/en/index.json"
        /**
         * Holds no keys, so every lookup on it returns null and has() is false.
         */
        val EMPTY = EnglishClips(emptyMap())

        fun parse(json: String): EnglishClips {
            val root = Json.parseToJsonElement(json).jsonObject
            // Throws when "clips" is absent or a value is neither a string nor an array of
            // strings. Keys are kept as written, so they must already be in KreyolKey form to
            // match a lookup.
            val clips = root.getValue("clips").jsonObject.mapValues { (_, v) ->
                // string OR list of strings → one or more clip files per utterance
                if (v is JsonArray) v.map { it.jsonPrimitive.content }
                else listOf(v.jsonPrimitive.content)
            }
            // Durations may be absent; a missing total is simply not reported.
            val dur = (root["durations"] as? JsonObject)
                ?.mapValues { it.value.jsonPrimitive.content.toDouble() } ?: emptyMap()
            // A missing "voice" leaves voiceName empty. A non-numeric duration throws while
            // parsing.
            return EnglishClips(clips, root["voice"]?.jsonPrimitive?.content ?: "", dur)
        }
    }
}
