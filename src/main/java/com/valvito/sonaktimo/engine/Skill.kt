package com.valvito.sonaktimo.engine

/** The four skill areas. */
enum class Skill(val label: String) {
    LISTENING("Listening"), READING("Reading"), SPEAKING("Speaking"),
    SENTENCES("Sentences"),
}
