package com.valvito.sonaktimo.state

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The one Preferences DataStore that Store reads and writes. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "sonaktimo")
