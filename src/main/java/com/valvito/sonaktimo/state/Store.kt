/*
 * Saves the profile list, the settings and each profile's progress as separate encoded strings in
 * one DataStore, and reads them back together through load. The save methods each write one key,
 * while deleteProfile changes two keys in a single edit.
 */
package com.valvito.sonaktimo.state

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first

/**
 * Persists profiles, per-profile progress and settings via DataStore Preferences,
 * each stored as a single encoded string.
 */
class Store(private val context: Context) {

    data class Snapshot(
        val profiles: List<Profile>,
        val progress: Map<String, ProfileProgress>,
        val settings: AppSettings,
    )

    private val kProfiles = stringPreferencesKey("profiles")
    private val kSettings = stringPreferencesKey("settings")
    /**
     * Each profile's progress gets its own key, built from its id, so saving or deleting one
     * profile leaves the others alone.
     */
    private fun kProgress(id: String) = stringPreferencesKey("progress_$id")

    /** Loads everything in one read. */
    suspend fun load(): Snapshot {
        val prefs = context.dataStore.data.first()
        val profiles = Codec.decodeProfiles(prefs[kProfiles])
        /**
         * Progress is read only for ids in the decoded roster, so a progress entry whose id is
         * missing from the saved profiles is not loaded.
         */
        val progress = profiles.associate { it.id to Codec.decodeProgress(prefs[kProgress(it.id)]) }
        return Snapshot(profiles, progress, Codec.decodeSettings(prefs[kSettings]))
    }

    suspend fun saveProfiles(p: List<Profile>) {
        context.dataStore.edit { it[kProfiles] = Codec.encodeProfiles(p) }
    }

    suspend fun saveProgress(id: String, p: ProfileProgress) {
        context.dataStore.edit { it[kProgress(id)] = Codec.encodeProgress(p) }
    }

    suspend fun saveSettings(s: AppSettings) {
        context.dataStore.edit { it[kSettings] = Codec.encodeSettings(s) }
    }

    /** Atomically drops one profile's progress and rewrites the roster. */
    suspend fun deleteProfile(id: String, remaining: List<Profile>) {
        // Both changes happen in one edit block, so they are committed together.
        context.dataStore.edit { p ->
            p.remove(kProgress(id))
            p[kProfiles] = Codec.encodeProfiles(remaining)
        }
    }
}
