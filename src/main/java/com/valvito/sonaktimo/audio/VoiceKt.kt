package com.valvito.sonaktimo.audio

/** Kreyòl word. */
fun kr(t: String) = Say(t, Lang.KREYOL)

/** English word. */
fun en(t: String) = Say(t, Lang.ENGLISH)
