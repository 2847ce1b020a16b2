/*
 * Home screen tabs, each with a display label and emoji icon.
 */
package com.valvito.sonaktimo

enum class HomeTab(val label: String, val icon: String) {
    PATH("Path", "🗺️"),
    ISLAND("Island", "🏝️"),
    STICKERS("Stickers", "⭐"),
    LIBRARY("Library", "📚"),
}
