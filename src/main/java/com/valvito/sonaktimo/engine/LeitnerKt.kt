@file:JvmName("LeitnerKt")

package com.valvito.sonaktimo.engine

/** Progress helpers: a card's box and whether it is mastered. */
fun boxOf(progress: Map<String, CardProgress>, id: String): Int = progress[id]?.box ?: 0
fun isMastered(progress: Map<String, CardProgress>, id: String): Boolean = progress[id]?.mastered == true
