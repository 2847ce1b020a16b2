@file:JvmName("LeitnerKt")

package com.valvito.sonaktimo.engine

/** Progress helpers: a card's box and whether it is mastered. */
fun Map<String, CardProgress>.boxOf(id: String): Int = this[id]?.box ?: 0
fun Map<String, CardProgress>.isMastered(id: String): Boolean = this[id]?.mastered == true
