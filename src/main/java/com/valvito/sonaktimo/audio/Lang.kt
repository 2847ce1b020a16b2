package com.valvito.sonaktimo.audio

/** Which clip bank a word comes from. */
enum class Lang { KREYOL, ENGLISH }
