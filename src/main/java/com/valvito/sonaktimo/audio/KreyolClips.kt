package com.valvito.sonaktimo.audio

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** The Kreyòl clip bank: one clip file per normalized text key. */
class KreyolClips(
    private val byKey: Map<String, String>,
    val voiceName: String = "",
    /** Measured clip durations (seconds), when the index provides them. */
    private val durations: Map<String, Double> = emptyMap()
) {
    val size: Int get() = byKey.size
    /**
     * May repeat a file when two keys share one clip, hence not a Set.
     */
    val files: Collection<String> get() = byKey.values
    val keys: Set<String> get() = byKey.keys

    fun assetFor(text: String): String? =
        byKey[KreyolKey.of(text)]?.let { "$DIR/$it" }

    fun has(text: String): Boolean = KreyolKey.of(text) in byKey

    /** Measured seconds for [text]'s clip, or null when none is recorded. */
    fun secondsFor(text: String): Double? = durations[KreyolKey.of(text)]

    companion object {
        const val DIR = "audio/kr"
        const val INDEX = "audio/kr/index.json"
        val EMPTY = KreyolClips(emptyMap())

        fun parse(json: String): KreyolClips {
            val root = Json.parseToJsonElement(json).jsonObject
            // Keys are stored as written while lookups normalize the query, so index keys must
            // already be in KreyolKey form.
            val clips = root.getValue("clips").jsonObject.mapValues { it.value.jsonPrimitive.content }
            // Durations may be absent; then none are reported.
            val dur = (root["durations"] as? JsonObject)
                ?.mapValues { it.value.jsonPrimitive.content.toDouble() } ?: emptyMap()
            // A missing "voice" gives an empty voiceName; non-numeric durations throw.
            return KreyolClips(clips, root["voice"]?.jsonPrimitive?.content ?: "", dur)
        }
    }
}
