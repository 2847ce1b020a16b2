package com.valvito.sonaktimo.ui.components

/** The mascot's body language. */
enum class ZanMood { IDLE, TALK, DANCE, SPIN, TRUMPET, WAVE, THINK }
