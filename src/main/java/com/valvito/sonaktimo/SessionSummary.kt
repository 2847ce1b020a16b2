/*
 * Results of one session to display afterwards. The mission line may be absent.
 */
package com.valvito.sonaktimo

import com.valvito.sonaktimo.data.Line
import com.valvito.sonaktimo.ui.components.ZanMood

data class SessionSummary(
    val title: String,
    val correct: Int,
    val practiced: Int,
    val newStars: Int,
    val mission: Line?,
    val celebration: ZanMood,
)
