package com.valvito.sonaktimo.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A seasonal vocabulary theme. [whenText] is serialized as `when`; the theme's date
 *  window is given by [months] and the days [dayFrom]..[dayTo]. */
@Serializable
data class SeasonalTheme(
    val name: String,
    @SerialName("when") val whenText: String = "",
    val kreyolName: String = "",
    val activities: List<String> = emptyList(),
    val words: List<String> = emptyList(),
    val months: List<Int> = emptyList(),
    val dayFrom: Int = 1,
    val dayTo: Int = 31,
    val priority: Int = 0,
)
