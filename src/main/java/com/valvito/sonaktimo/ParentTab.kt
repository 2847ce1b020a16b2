package com.valvito.sonaktimo

/** The parent area's four tabs. */
enum class ParentTab(val label: String) { PROGRESS("Progress"), TIPS("Tips"), SETTINGS("Settings"), CREDITS("Credits") }
