/*
 * Converts profile lists, per-profile progress and app settings to and from JSON strings through
 * one shared Json instance. Every decoder returns an empty list or a default object instead of
 * throwing.
 */
package com.valvito.sonaktimo.state

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Lenient JSON codec. Unknown keys are ignored and defaults omitted;
 * missing, blank or undecodable input falls back to defaults.
 */
object Codec {
    val json = Json {
        ignoreUnknownKeys = true
        // Fields equal to their defaults are left out of the output, and decoding refills them
        // from constructor defaults, so a default AppSettings encodes to {}.
        encodeDefaults = false
    }

    fun encodeProfiles(p: List<Profile>): String =
        json.encodeToString(ListSerializer(Profile.serializer()), p)
    fun decodeProfiles(s: String?): List<Profile> =
        if (s.isNullOrBlank()) emptyList()
        else runCatching { json.decodeFromString(ListSerializer(Profile.serializer()), s) }.getOrElse { emptyList() }

    fun encodeProgress(p: ProfileProgress): String =
        json.encodeToString(ProfileProgress.serializer(), p)
    fun decodeProgress(s: String?): ProfileProgress =
        if (s.isNullOrBlank()) ProfileProgress()
        else runCatching { json.decodeFromString(ProfileProgress.serializer(), s) }.getOrElse { ProfileProgress() }

    fun encodeSettings(p: AppSettings): String =
        json.encodeToString(AppSettings.serializer(), p)
    fun decodeSettings(s: String?): AppSettings =
        if (s.isNullOrBlank()) AppSettings()
        else runCatching { json.decodeFromString(AppSettings.serializer(), s) }.getOrElse { AppSettings() }
}
